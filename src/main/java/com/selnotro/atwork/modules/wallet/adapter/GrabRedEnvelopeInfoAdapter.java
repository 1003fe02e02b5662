/*
 * Lays out an optional single header view followed by one row per GrabbedInfo. headerCount() is 0
 * or 1, and it shifts every position: the view type, the item count and the list index all go
 * through it. Each row loads the avatar and shows the stored name at once. It then queues a name
 * lookup that writes into the same TextView, scoped to the discussion id set through
 * setDiscussionReceiverId.
 */
package com.selnotro.atwork.modules.wallet.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.wallet.GrabbedInfo;
import com.selnotro.atwork.manager.model.AvatarRequestBuilder;
import com.selnotro.atwork.modules.wallet.util.WalletHelper;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.RequestExecutor;

import java.util.List;

/**
 * Who took a red envelope's shares, below a header view: name, time and amount of each share.
 */
public class GrabRedEnvelopeInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * The constructor keeps the caller's list as is, so a caller that changes it must notify the
     * adapter.
     */
    private final List<GrabbedInfo> mGrabbedInfos;
    /**
     * Null means no header, and headerCount() is then 0.
     */
    private View mHeaderView;
    private String mDiscussionReceiverId;

    public GrabRedEnvelopeInfoAdapter(List<GrabbedInfo> grabbedInfos) {
        mGrabbedInfos = grabbedInfos;
    }

    public void addHeaderView(View headerView) {
        mHeaderView = headerView;
        // A full refresh is needed because adding a header shifts every row down by one.
        notifyDataSetChanged();
    }

    /** Names are shown as in this discussion. */
    public void setDiscussionReceiverId(String discussionId) {
        mDiscussionReceiverId = discussionId;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return null == mHeaderView ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is the header and positions 1 to n are shares; without one,
        // every position is a share.
        return position < headerCount() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // For example, a header plus 3 shares gives 4 rows, and with no header 3 shares give 3.
        return headerCount() + mGrabbedInfos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (TYPE_HEADER == viewType) {
            // The header is given full width and content height as RecyclerView params, which
            // replace any params it had.
            mHeaderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(mHeaderView) {
            };
        }
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grabbed_red_envelope_info, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder has nothing to bind.
        if (!(holder instanceof ItemHolder)) {
            return;
        }
        ItemHolder itemHolder = (ItemHolder) holder;
        // With a header, position 1 maps to list index 0; without one, position and index are
        // equal.
        GrabbedInfo info = mGrabbedInfos.get(position - headerCount());
        AvatarLoader.loadAvatar(itemHolder.mIvAvatar, info.userId, info.domainId, true, false);
        // The stored name goes in first, so a recycled row does not keep the previous person's
        // name while the lookup runs.
        itemHolder.mTvName.setText(info.name);
        // The lookup carries the discussion id, which stays null until setDiscussionReceiverId is
        // called.
        RequestExecutor.execute(AvatarRequestBuilder.newInstance().setUserId(info.userId).setDomainId(info.domainId)
                .setDiscussionId(mDiscussionReceiverId).setNameView(itemHolder.mTvName));
        // The pattern gives month-day hour:minute with no year, for example 03-07 14:05.
        itemHolder.mTvTime.setText(DateFormat.format("MM-dd HH:mm", info.grabbedTime));
        // The formatted amount and the money unit are joined by a single space.
        itemHolder.mTvMoney.setText(WalletHelper.formatMoney(info.grabbedMoney) + " " + WalletHelper.getMoneyUnit());
    }

    /**
     * The four views are looked up once, when a row is inflated, not on every bind.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView mIvAvatar;
        final TextView mTvName;
        final TextView mTvTime;
        final TextView mTvMoney;

        ItemHolder(View view) {
            super(view);
            mIvAvatar = view.findViewById(R.id.iv_avatar);
            mTvName = view.findViewById(R.id.tv_name);
            mTvTime = view.findViewById(R.id.tv_time);
            mTvMoney = view.findViewById(R.id.tv_money);
        }
    }
}

/*
 * Shows a bing's items in one row layout. Hyperlinks show their title (or URL) and URL, and
 * attachments show their name and formatted size. The confirm status is fixed when the adapter is
 * built and sets each row's opacity. A tap goes to the optional BingAttachListener, which is
 * null-checked at tap time, through the callback for links, images or other files.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingItem;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.modules.bing.listener.BingAttachListener;
import com.selnotro.atwork.modules.bing.model.BingRoom;

import java.util.List;

/**
 * A bing's links and attachments in its detail screen, one row each. Until the login user has
 * confirmed the bing the rows are dimmed.
 */
public class BingAttachAdapter extends RecyclerView.Adapter<BingAttachAdapter.ItemHolder> {

    private final Activity mActivity;
    private final List<BingItem> mItems;
    /**
     * This is read on every bind but never changed, so a new confirm status needs a new adapter.
     */
    private final BingRoom.ConfirmStatus mConfirmStatus;
    private BingAttachListener mListener;

    public BingAttachAdapter(Activity activity, List<BingItem> items, BingRoom.ConfirmStatus confirmStatus) {
        mActivity = activity;
        mItems = items;
        mConfirmStatus = confirmStatus;
    }

    public void setListener(BingAttachListener listener) {
        mListener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_bing_attach, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        BingItem item = mItems.get(position);
        // The alpha is set on every bind, so a recycled row loses a dimming that no longer
        // applies. Unconfirmed rows are drawn at half opacity, and dimmed rows still take taps.
        holder.itemView.setAlpha(BingRoom.ConfirmStatus.NOT_CONFIRMED == mConfirmStatus ? 0.5f : 1f);
        if (item instanceof BingHyperlink) {
            BingHyperlink link = (BingHyperlink) item;
            // A null title falls back to the URL. An empty title is shown as it is.
            holder.mTitleView.setText(null != link.mTitle ? link.mTitle : link.mUrl);
            holder.mInfoView.setText(link.mUrl);
            holder.itemView.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onLinkClick(link);
                }
            });
        } else if (item instanceof BingAttachment) {
            BingAttachment attachment = (BingAttachment) item;
            holder.mTitleView.setText(attachment.mName);
            holder.mInfoView.setText(FileUtils.formatSize(attachment.mFileSize));
            holder.itemView.setOnClickListener(v -> {
                if (null == mListener) {
                    return;
                }
                // Images get their own callback, so the listener can show them differently from
                // other files.
                if (attachment.isImageType()) {
                    mListener.onAttachmentImageClick(attachment);
                } else {
                    mListener.onAttachmentClick(attachment);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView mTitleView;
        final TextView mInfoView;

        ItemHolder(View itemView) {
            super(itemView);
            mTitleView = itemView.findViewById(R.id.tv_attach_title);
            mInfoView = itemView.findViewById(R.id.tv_attach_info);
        }
    }
}

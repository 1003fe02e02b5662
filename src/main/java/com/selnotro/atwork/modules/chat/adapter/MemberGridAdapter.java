/*
 * Grid adapter for the chat info members, with tiles first and then the members. tileCount turns
 * the operation type into 0, 1 or 2 leading tiles, and getCount, getItem, getItemViewType and
 * getView all offset by it. mCollapsed caps the count at COLLAPSED_CELLS and hides the tail of the
 * member list. mDeleteMode decides whether member cells get a remove button. Each state change
 * calls notifyDataSetChanged so the grid rebinds.
 */
package com.selnotro.atwork.modules.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.chat.fragment.ChatInfoFragment;
import com.selnotro.atwork.modules.contact.component.ChatInfoContactItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The member grid of the chat info screen: the add tile and the remove tile first (as the
 * operation type allows), then the members. Collapsed, it shows at most COLLAPSED_CELLS cells; in
 * delete mode every member but the owner's own cell shows a remove button.
 */
public class MemberGridAdapter extends BaseAdapter {

    /**
     * The cap includes the tiles: with both tiles, 6 members show.
     */
    static final int COLLAPSED_CELLS = 8;

    private final Context mContext;
    private final ChatInfoFragment.MemberActionListener mListener;
    private final LoadingDialog mLoadingDialog;
    private CanOperationType mOperationType;
    private final List<ShowListItem> mMembers = new ArrayList<>();
    private boolean mCollapsed = true;
    private boolean mDeleteMode = false;

    public MemberGridAdapter(Context context, CanOperationType operationType, ChatInfoFragment.MemberActionListener listener, LoadingDialog loadingDialog) {
        mContext = context;
        mOperationType = operationType;
        mListener = listener;
        mLoadingDialog = loadingDialog;
    }

    public void setMembers(CanOperationType operationType, List<ShowListItem> members) {
        mOperationType = operationType;
        mMembers.clear();
        // Copied, so later edits to the caller's list don't show until setMembers runs again.
        mMembers.addAll(members);
        notifyDataSetChanged();
    }

    public void setOperationType(CanOperationType operationType) {
        mOperationType = operationType;
        notifyDataSetChanged();
    }

    private int tileCount() {
        if (CanOperationType.CanAddAndRemove == mOperationType) {
            // Add and remove tiles; OnlyCanAdd gives only the add tile, and any other type gives
            // none.
            return 2;
        }
        return CanOperationType.OnlyCanAdd == mOperationType ? 1 : 0;
    }

    public void enterDeleteMode() {
        // Each call flips the mode, so a second call leaves delete mode.
        mDeleteMode = !mDeleteMode;
        notifyDataSetChanged();
    }

    public boolean isInDeleteMode() {
        return mDeleteMode;
    }

    /** Members are hidden while collapsed. */
    public boolean hasMore() {
        // E.g. both tiles and 7 members make 9 cells, over 8, so some are hidden; once expanded
        // this is always false.
        return mCollapsed && tileCount() + mMembers.size() > COLLAPSED_CELLS;
    }

    public void collapseMembers() {
        mCollapsed = true;
        notifyDataSetChanged();
    }

    public void expandMembers() {
        mCollapsed = false;
        notifyDataSetChanged();
    }

    /** Leaves delete mode when the screen comes back. */
    public void onResumeRefresh() {
        mDeleteMode = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int all = tileCount() + mMembers.size();
        // While collapsed, only the first cells count, so the members at the end are the hidden
        // ones.
        return mCollapsed ? Math.min(all, COLLAPSED_CELLS) : all;
    }

    @Override
    public Object getItem(int position) {
        // Tile positions have no item; member positions shift by the tile count, e.g. position 2
        // with both tiles is the first member.
        return position < tileCount() ? null : mMembers.get(position - tileCount());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep reused tile views and member views apart, so the casts in getView
        // hold.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < tileCount() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < tileCount()) {
            TextView tile = null != convertView ? (TextView) convertView
                    : (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_chat_info_action, parent, false);
            // Position 0 is the add tile and position 1 the remove tile, which exists only with
            // CanAddAndRemove.
            tile.setText(0 == position ? R.string.chat_info_add_member : R.string.chat_info_remove_member);
            return tile;
        }
        ChatInfoContactItemView itemView = null != convertView ? (ChatInfoContactItemView) convertView : new ChatInfoContactItemView(mContext);
        itemView.setAddOrRemoveListener(mListener);
        itemView.setProgressDialogHelper(mLoadingDialog);
        ShowListItem member = (ShowListItem) getItem(position);
        // The login user's own cell never gets a remove button; member ids must not be null here.
        boolean mine = member.getId().equals(LoginUserInfo.getInstance().getLoginUserId(mContext));
        itemView.bindData(member, mDeleteMode && !mine);
        return itemView;
    }
}

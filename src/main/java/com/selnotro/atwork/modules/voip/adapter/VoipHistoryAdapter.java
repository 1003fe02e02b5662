/*
 * Binds VoIP call history groups to list rows and starts a new call with a row's participants when
 * it is tapped. Binding picks a one-to-one or group title and avatar from the meeting info, then
 * an accepted or cancelled icon by voip type and status, with duration or failure text. Clicks
 * read the row's current adapter position, so the handler set once per holder stays correct after
 * rows move. The list is held by reference, so changes need an adapter notify.
 */
package com.selnotro.atwork.modules.voip.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.MeetingStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.manager.model.AvatarRequestBuilder;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.modules.voip.util.VoipUtils;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.DateFormatUtils;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.RequestExecutor;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class VoipHistoryAdapter extends RecyclerView.Adapter {

    private List<VoipMeetingGroup> memberGroups;
    private final LayoutInflater mInflater;

    public Context mContext;

    public VoipHistoryAdapter(Context context, List<VoipMeetingGroup> memberGroups) {
        this.mContext = context;

        mInflater = LayoutInflater.from(mContext);
        this.memberGroups = memberGroups;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final HistoryViewHolder viewHolder;
        final View connectedItemView = mInflater.inflate(R.layout.item_list_voip_history, parent, false);
        viewHolder = new HistoryViewHolder(connectedItemView);
        // The listener is attached once per holder; the row it acts on is looked up at click time.
        connectedItemView.setOnClickListener(v -> onHistoryItemClick(viewHolder, v));
        return viewHolder;
    }

    private void onHistoryItemClick(HistoryViewHolder holder, View v) {
        // Both guards stop a new call from starting while a system call or another VoIP call is in
        // progress, showing a toast instead.
        if (KeyboardUtils.isHandlingSystemCall()) {
            ToastUtil.showToast(R.string.alert_is_handling_system_call);
            return;
        }

        if(VoipUtils.isHandlingVoipCall()){
            ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }

        int position = holder.getAdapterPosition();
        // NO_POSITION means the row was removed or a layout is pending, so the tap is dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Indexes memberGroups with the position resolved at click time, the same indexing
        // onBindViewHolder uses.
        VoipMeetingGroup memberGroup = memberGroups.get(position);
        // The participants are copied into a new ArrayList for the intent.
        Intent intent = VoipSelectModeActivity.createIntent(mContext, new ArrayList<> (memberGroup.mParticipantList));
        mContext.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final HistoryViewHolder holder = (HistoryViewHolder) viewHolder;
        final VoipMeetingGroup group = memberGroups.get(position);
        // Only a USER meeting with meeting info shows a single peer; a null mMeetingInfo falls
        // through to the group title with the participant count.
        if (group.mMeetingInfo != null && MeetingInfo.Type.USER.equals(group.mMeetingInfo.mType)) {
            VoipMeetingMember otherMember = group.getPeerMember(mContext);
            if (otherMember != null) {
                // The name is filled by the avatar request, and the picture comes from the peer's
                // avatar URL.
                RequestExecutor.execute(AvatarRequestBuilder.newInstance().setNameView(holder.mTvTitle).setUserId(otherMember.mUserId).setDomainId(otherMember.mDomainId));
                AvatarLoader.displayUrlAvatar(otherMember.mAvatar, holder.avatarView, true, true);
            } else {
                // Rows are recycled, so both views are cleared when no peer is found.
                holder.mTvTitle.setText("");
                holder.avatarView.setImageDrawable(null);
            }
        } else {
            holder.mTvTitle.setText(mContext.getString(R.string.tip_history_list_item_audio_title, group.mParticipantList.size()));
            AvatarLoader.loadAvatar(holder.avatarView, group.mAvatar, true, true);
        }
        if (MeetingStatus.SUCCESS.equals(group.mStatus)) {
            if (VoipType.VIDEO.equals(group.mVoipType)) {
                holder.statusIcon.setImageResource(R.mipmap.icon_voip_video_accept);
            } else {
                holder.statusIcon.setImageResource(R.mipmap.icon_voip_audio_accept);
            }
            // mDuration is in milliseconds; for example, 65000 becomes 65 seconds before
            // formatting, and any remainder below a second is dropped.
            String calltime = VoipUtils.formatDuration(group.mDuration / 1000L);
            holder.statusView.setText(mContext.getString(R.string.call_duration, calltime));
        } else {
            if (VoipType.VIDEO.equals(group.mVoipType)) {
                holder.statusIcon.setImageResource(R.mipmap.icon_voip_video_cancel);
            } else {
                holder.statusIcon.setImageResource(R.mipmap.icon_voip_audio_cancel);
            }
            // Of the unsuccessful statuses, only FAILED shows a status text here. The wording
            // depends on whether the current user created the meeting.
            if (MeetingStatus.FAILED.equals(group.mStatus)) {
                if (User.isCurrentUser(mContext, group.mCreator.mUserId)) {
                    holder.statusView.setText(R.string.tip_voip_failed_self);
                } else {
                    holder.statusView.setText(R.string.tip_voip_failed_other);
                }
            } else {
                // Cleared so a recycled row does not keep an earlier status text.
                holder.statusView.setText("");
            }
        }
        // Formatted with the application's base context rather than the adapter's context.
        holder.timeView.setText(DateFormatUtils.formatTime(AtworkApplication.baseContext, group.mCallTime));
    }

    @Override
    public int getItemCount() {
        return memberGroups.size();
    }


    /**
     * Looks up the row's views once, so binding does not search the layout each time.
     */
    private static class HistoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarView;
        public TextView mTvTitle;
        public TextView statusView;
        public ImageView statusIcon;
        public TextView timeView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            statusView = (TextView) itemView.findViewById(R.id.tv_tip_status);
            timeView = (TextView) itemView.findViewById(R.id.tv_calltime);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_status);
        }
    }

}

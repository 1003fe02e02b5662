/*
 * Renders one meeting member as a tile that shows either their video surface or a large audio
 * icon, plus a name label. Callers set the member with setMember and then call refresh, which
 * picks video or audio-only mode from member.videoEnabled. refresh, showVideo and showAudioOnly
 * all dereference member, so it must be set first. The surface comes from PhotoStateManager and
 * may be null, in which case showVideo tries to create it again.
 */
package com.selnotro.atwork.modules.voip.component.agora;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.manager.PhotoStateManager;

/**
 * 界面中视频通话的小窗口
 */

public class MeetingVideoModeItemView extends FrameLayout {

    public VoipMeetingMember member;
    private Context mContext;
    public FrameLayout surfaceContainer;
    public SurfaceView surfaceView;
    public ImageView bigAudioStatus;
    public ImageView smallAudioStatus;
    public TextView nameText;

    public MeetingVideoModeItemView(Context context) {
        super(context);
        // mContext is stored before initViews because initSurfaceView passes it to
        // createSurfaceView.
        mContext = context;
        initViews();
    }

    public MeetingVideoModeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.item_video_mode_view, this);
        bigAudioStatus = layout.findViewById(R.id.iv_big_audio_status);
        smallAudioStatus = layout.findViewById(R.id.iv_small_audio_status);
        surfaceContainer = layout.findViewById(R.id.fl_surface_home);
        nameText = layout.findViewById(R.id.tv_name);
        initSurfaceView();
    }

    private void initSurfaceView() {
        surfaceView = PhotoStateManager.getInstance().createSurfaceView(mContext);
        // If no surface is returned, the tile is left without one, and the next showVideo call
        // retries the creation.
        if (null != surfaceView) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
            surfaceView.setLayoutParams(layoutParams);
            // Both z-order calls are made before the surface view is added to the container, so
            // they take effect when its surface is created.
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
            surfaceContainer.addView(surfaceView);
        }
    }

    /**
     * In audio-only mode the big icon shows silence or audio according to member.muted, and the
     * small mute badge is hidden so only one indicator is visible.
     */
    public void showAudioOnly() {
        if (member.muted) {
            bigAudioStatus.setImageResource(R.mipmap.voip_silence_close);
        } else {
            bigAudioStatus.setImageResource(R.mipmap.big_video_mode_audio_icon);
        }
        bigAudioStatus.setVisibility(View.VISIBLE);

        if (null != surfaceView) {
            surfaceView.setVisibility(View.GONE);
        }
        smallAudioStatus.setVisibility(View.GONE);
    }

    public void showVideo() {
        // In video mode, mute is signalled only by the small badge over the video.
        if (member.muted) {
            smallAudioStatus.setVisibility(View.VISIBLE);
        } else {
            smallAudioStatus.setVisibility(View.GONE);
        }
        bigAudioStatus.setVisibility(View.GONE);

        if (null == surfaceView) {
            initSurfaceView();
        }

        if (null != surfaceView) {
            surfaceView.setVisibility(View.VISIBLE);
            // Binding by the member's uid connects this surface to that member's stream; it is
            // redone on every showVideo, so a tile reused for a new member follows the new uid.
            PhotoStateManager.getInstance().bindSurfaceToUid(surfaceView, member.getUid());
        }
    }

    public void setMember(VoipMeetingMember member) {
        this.member = member;
    }

    public void refresh() {
        if (member.videoEnabled) {
            showVideo();
        } else {
            showAudioOnly();
        }
        nameText.setText(getDisplayName(getContext(),member));
    }

    /**
     * The local user is labelled with the item_about_me string rather than their own title;
     * everyone else gets getParticipantTitle.
     */
    private String getDisplayName(Context context,ShowListItem item) {
        String displayName = "";
        if (User.isCurrentUser(context, item.getId())) {
            displayName = context.getString(R.string.item_about_me);
        } else {
            displayName = item.getParticipantTitle();
        }
        return displayName;
    }
}

/*
 * Renders the main, large video area for a single meeting member, showing their video surface or
 * an audio icon. Child views are built only in the constructor that takes an AttributeSet, the one
 * used when the view is inflated from XML. refresh does nothing while no member is set, and
 * otherwise switches between showVideo and showAudioOnly by member.videoEnabled.
 */
package com.selnotro.atwork.modules.voip.component.agora;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.manager.PhotoStateManager;

public class MeetingVideoModeMainBigView extends FrameLayout {

    public VoipMeetingMember member;
    public FrameLayout surfaceContainer;
    public SurfaceView surfaceView;
    private Context mContext;
    private ImageView audioIcon;

    public MeetingVideoModeMainBigView(Context context) {
        super(context);
    }

    public MeetingVideoModeMainBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mContext must be set before initViews, since initSurfaceView hands it to
        // createSurfaceView.
        mContext = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_big_video, this);
        audioIcon = layout.findViewById(R.id.iv_audio);
        surfaceContainer = layout.findViewById(R.id.fl_surface_home);
        initSurfaceView();
    }

    private void initSurfaceView() {
        surfaceView = PhotoStateManager.getInstance().createSurfaceView(mContext);
        if (null != surfaceView) {
            // The surface is added without layout params, so FrameLayout's defaults make it fill
            // the container.
            surfaceContainer.addView(surfaceView);
        }
    }

    /**
     * The icon reflects member.muted; the surface is hidden so the icon is not covered.
     */
    public void showAudioOnly() {
        if (member.muted) {
            audioIcon.setImageResource(R.mipmap.voip_silence_close);
        } else {
            audioIcon.setImageResource(R.mipmap.big_video_mode_audio_icon);
        }
        audioIcon.setVisibility(View.VISIBLE);

        if (null != surfaceView) {
            surfaceView.setVisibility(View.GONE);
        }
    }

    public void showVideo() {
        audioIcon.setVisibility(View.GONE);

        // A surface that failed to be created earlier is retried here before binding.
        if (null == surfaceView) {
            initSurfaceView();
        }

        if (null != surfaceView) {
            surfaceView.setVisibility(View.VISIBLE);
            // The surface is bound to the current member's uid each time video is shown.
            PhotoStateManager.getInstance().bindSurfaceToUid(surfaceView, member.getUid());
        }
    }

    public void setMember(VoipMeetingMember member) {
        this.member = member;
    }

    public void refresh() {
        // The null check makes refresh safe before setMember, unlike calling showVideo or
        // showAudioOnly directly.
        if (null != member) {
            if (member.videoEnabled) {
                showVideo();
            } else {
                showAudioOnly();
            }
        }
    }
}

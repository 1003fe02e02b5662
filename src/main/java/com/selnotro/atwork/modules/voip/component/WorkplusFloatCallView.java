/*
 * Shows a floating call window that displays either the focused member's video or a voice or
 * silence icon. The constructor inflates the layout, adds a surface view obtained from
 * PhotoStateManager, draws the first state, and then registers for call events. Member-change and
 * call-state callbacks are posted to mHandler, so the view work runs there rather than on the
 * callback's thread. When the call ends, the window removes itself 1.5 seconds later, and being
 * detached unregisters the listener.
 */
package com.selnotro.atwork.modules.voip.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.manager.PhotoStateManager;
import com.selnotro.atwork.modules.voip.manager.agora.listener.CallStateListener;

public class WorkplusFloatCallView extends BaseVoipFloatCallView implements CallStateListener {

    private ImageView floatImage;

    private SurfaceView mSurfaceView;

    private ImageView smallAudioStatus;

    private FrameLayout surfaceContainer;

    public WorkplusFloatCallView(Context context) {
        super(context);
        initView();
        // Registering only after initView means no callback can reach refresh before the child
        // views and surface exist.
        PhotoStateManager.getInstance().registerCallStateListener(this);
    }

    private void initView() {
        // Inflating into this view (the second argument) attaches the layout directly, so the
        // found views are children of the floating window.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_workplus_float_call_video, this);
        floatImage = (ImageView) view.findViewById(R.id.iv_float);
        smallAudioStatus = view.findViewById(R.id.iv_small_audio_status);
        surfaceContainer = view.findViewById(R.id.fl_surface_home);
        mSurfaceView = PhotoStateManager.getInstance().createSurfaceView(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        surfaceContainer.addView(mSurfaceView,layoutParams);
        refresh();
    }

    /**
     * Video is shown only when the local user has video on and the chosen member also has video
     * on; otherwise the icon shows the manager's global mute state. For example, if self video is
     * on but focus uid 7 has left the call, the focus is reset to self's uid and stored, so the
     * window shows the local camera.
     */
    private void refresh() {
        VoipMeetingMember member = null;
        boolean needSurface = false;

        // show member
        if (PhotoStateManager.getInstance().getSelfMember().videoEnabled) {
            int uid = PhotoStateManager.getInstance().getFocusUid();

            if (!PhotoStateManager.getInstance().isMemberInCall(uid)) {
                uid = PhotoStateManager.getInstance().getSelfMember().getUid();
                PhotoStateManager.getInstance().setFocusUid(uid);
            }
            // A uid of -1 skips the member lookup, so the view falls back to icon mode.
            if (-1 != uid) {
                member = PhotoStateManager.getInstance().getMember(uid);
                if (null != member && member.videoEnabled) {
                    needSurface = true;
                }
            }
        }
        if (needSurface) {
            // needSurface is set only after a non-null member was found, so member is safe to
            // dereference here.
            if (member.muted) {
                smallAudioStatus.setVisibility(View.VISIBLE);
            } else {
                smallAudioStatus.setVisibility(View.GONE);
            }
            surfaceContainer.setVisibility(View.VISIBLE);
            mSurfaceView.setVisibility(View.VISIBLE);
            floatImage.setVisibility(View.GONE);
            PhotoStateManager.getInstance().bindSurfaceToUid(mSurfaceView, member.getUid());
        } else {
            surfaceContainer.setVisibility(View.GONE);
            smallAudioStatus.setVisibility(View.GONE);
            mSurfaceView.setVisibility(View.GONE);
            floatImage.setVisibility(View.VISIBLE);
            // This reads PhotoStateManager.isMuted, not a member's muted flag, so the icon follows
            // the manager's mute state.
            if (PhotoStateManager.getInstance().isMuted()) {
                floatImage.setImageResource(R.mipmap.float_slience);
            } else {
                floatImage.setImageResource(R.mipmap.float_voice);
            }
        }
    }

    @Override
    public void onMembersChanged() {
        mHandler.post(this::refreshInUi);
    }

    private void refreshInUi() {
        refresh();
    }

    /**
     * Uid and account changes are ignored; focus is re-read from the manager on every refresh.
     */
    @Override
    public void onUidChanged(long uid) {

    }

    @Override
    public void onAccountChanged(String account) {

    }

    @Override
    public void onCallStateChanged(CallState state) {
        mHandler.post(() -> dispatchCallState(state));
    }

    private void dispatchCallState(CallState state) {
        handleCallState(state);
    }

    private void handleCallState(CallState state) {
        switch (state) {
            case CallState_Ended:
                // The 1500 ms delay keeps the window visible briefly after the call ends, and its
                // removal then triggers onDetachedFromWindow.
                mHandler.postDelayed(()->removeFloatView(),1500);
                break;
        }
    }

    /** Taken off the window (tapped, or the call ended): the call no longer reaches this view. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PhotoStateManager.getInstance().unregisterCallStateListener(this);
    }

    private void removeFloatView() {
        // WindowManager.removeView throws IllegalArgumentException when the view is not attached,
        // for example if it was already removed, so that case is only logged.
        try {
            mWindowManager.removeView(this);
        } catch (IllegalArgumentException e) {
            Logger.e("agora", "IllegalArgumentException: view not attached to window manager");
        }
    }

}

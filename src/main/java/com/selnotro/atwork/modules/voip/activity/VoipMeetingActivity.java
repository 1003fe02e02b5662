/*
 * Shows a running meeting whose data all lives in PhotoStateManager: the focused member in a big
 * view, a tile for each member still in the call, and mute, hang-up and minimize buttons. The
 * screen registers as a CallStateListener in onCreate and unregisters in onDestroy. Member and
 * call-state callbacks post refresh to the main thread, and refresh rebuilds the whole view from
 * the manager, so the activity keeps only view references.
 */
package com.selnotro.atwork.modules.voip.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.manager.PhotoStateManager;
import com.selnotro.atwork.modules.voip.component.WorkplusFloatCallView;
import com.selnotro.atwork.modules.voip.component.agora.MeetingVideoModeItemView;
import com.selnotro.atwork.modules.voip.component.agora.MeetingVideoModeMainBigView;
import com.selnotro.atwork.modules.voip.manager.agora.listener.CallStateListener;
import com.selnotro.atwork.support.AtworkBaseActivity;

/**
 * The running meeting: the focused member big, every joined member as a tile (a tap focuses
 * it), mute, hang up, and minimize to the floating window.
 */
public class VoipMeetingActivity extends AtworkBaseActivity implements CallStateListener {

    /**
     * Bound to the main looper, so refresh runs on the UI thread whatever thread delivers the
     * listener callbacks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MeetingVideoModeMainBigView mBigView;
    private LinearLayout mTiles;
    private TextView mMuteView;

    public static Intent createIntent(Context context) {
        return new Intent(context, VoipMeetingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voip_meeting);
        mBigView = findViewById(R.id.big_video_view);
        mTiles = findViewById(R.id.ll_video_tiles);
        mMuteView = findViewById(R.id.tv_voip_mute);
        // Mute only flips the manager's flag; the button label changes when the next refresh runs,
        // not here.
        mMuteView.setOnClickListener(v -> PhotoStateManager.getInstance().setMuted(!PhotoStateManager.getInstance().isMuted()));
        findViewById(R.id.tv_voip_hang_up).setOnClickListener(v -> PhotoStateManager.getInstance().endMeeting());
        findViewById(R.id.tv_voip_minimize).setOnClickListener(v -> minimize());
        PhotoStateManager.getInstance().registerCallStateListener(this);
        refresh();
    }

    @Override
    protected void onDestroy() {
        PhotoStateManager.getInstance().unregisterCallStateListener(this);
        super.onDestroy();
    }

    private void minimize() {
        // The floating window gets the application context rather than this activity, since the
        // activity finishes right after showing it.
        new WorkplusFloatCallView(getApplicationContext()).show();
        finish();
    }

    private void refresh() {
        PhotoStateManager manager = PhotoStateManager.getInstance();
        // A refresh that finds no call in progress closes the screen, so an ended meeting removes
        // it on the next callback.
        if (!manager.isInCall()) {
            finish();
            return;
        }
        // If the focused member has left, focus falls back to the user's own member, so the big
        // view does not keep a departed member.
        if (!manager.isMemberInCall(manager.getFocusUid())) {
            manager.setFocusUid(manager.getSelfMember().getUid());
        }
        mBigView.setMember(manager.getMember(manager.getFocusUid()));
        mBigView.refresh();
        // Tiles are rebuilt from scratch on each refresh, skipping members no longer in the call;
        // for example, four members with one gone give three tiles.
        mTiles.removeAllViews();
        for (VoipMeetingMember member : manager.getMembers()) {
            if (!manager.isMemberInCall(member.getUid())) {
                continue;
            }
            MeetingVideoModeItemView tile = new MeetingVideoModeItemView(this);
            tile.setMember(member);
            tile.refresh();
            // A tap sets the focus and redraws at once on the UI thread, without waiting for a
            // callback from the manager.
            tile.setOnClickListener(v -> {
                manager.setFocusUid(member.getUid());
                refresh();
            });
            mTiles.addView(tile);
        }
        mMuteView.setText(manager.isMuted() ? R.string.voip_unmute : R.string.voip_mute);
    }

    @Override
    public void onMembersChanged() {
        // Posted rather than called directly, because these callbacks can arrive off the main
        // thread.
        mHandler.post(this::refresh);
    }

    /**
     * Uid and account changes need no redraw on this screen.
     */
    @Override
    public void onUidChanged(long uid) {
    }

    @Override
    public void onAccountChanged(String account) {
    }

    /**
     * Any call-state change triggers a full refresh, which also closes the screen once the call is
     * over.
     */
    @Override
    public void onCallStateChanged(CallState state) {
        mHandler.post(this::refresh);
    }
}

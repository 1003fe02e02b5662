package com.selnotro.atwork.modules.image.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment;
import com.selnotro.atwork.modules.image.edit.ImageSwitcherFragment;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen viewer of a chat's images and videos. Callers fill sImageChatMessageList and
 * pass the index to show under "image_count" (and may pass "session" and "DATA_BING_ID"); the
 * viewer (ImageSwitcherFragment) gets the list under "image_data" with those extras. A recall
 * that arrives meanwhile is handed to it.
 */
public class ImageSwitchInChatActivity extends AtworkBaseActivity {

    /** The messages the viewer pages through. */
    public static final List<ChatPostMessage> sImageChatMessageList = new ArrayList<>();

    private BaseFragment mFragment;

    private final BroadcastReceiver mUndoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != mFragment && mFragment.isAdded()) {
                mFragment.onUndoMsgReceive((UndoEventMessage) intent.getSerializableExtra(ChatDetailFragment.KEY_MESSAGE));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (existing instanceof BaseFragment) {
            mFragment = (BaseFragment) existing;
        } else {
            Bundle arguments = null == getIntent().getExtras() ? new Bundle() : new Bundle(getIntent().getExtras());
            arguments.putSerializable("image_data", new ArrayList<>(sImageChatMessageList));
            mFragment = new ImageSwitcherFragment();
            mFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mUndoReceiver, new IntentFilter("UNDO_MESSAGE_RECEIVED"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUndoReceiver);
        super.onDestroy();
    }
}

package com.selnotro.atwork.modules.bing;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.manager.FloatWindowManager;
import com.selnotro.atwork.modules.bing.component.BingNoticeFloatWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;

/**
 * E12, the new-bing banner's content: the sender's name from the server in the title, the bing's
 * text or a voice bing's duration, a mention's fixed title, and closing it.
 */
@RunWith(RobolectricTestRunner.class)
public class BingBannerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
    }

    private static String text(View banner, int id) {
        return ((TextView) banner.findViewById(id)).getText().toString();
    }

    @Test
    public void e12_new_bing_banner() {
        BingTextMessage bing = new BingTextMessage();
        bing.mBingId = "b1";
        bing.from = "u-bob";
        bing.to = LoginUserInfo.getInstance().getLoginUserId(app);
        bing.mContent = "server room on fire";
        BingNoticeFloatWindow banner = new BingNoticeFloatWindow(app);
        banner.showMessage(bing);
        assertEquals("server room on fire", text(banner, R.id.tv_content));
        await("sender's name", () -> "Bob Li sent a bing".equals(text(banner, R.id.tv_title_label)));

        BingVoiceMessage voice = new BingVoiceMessage();
        voice.from = "u-carol";
        voice.mDuration = 12;
        banner.showMessage(voice);
        assertEquals(View.GONE, banner.findViewById(R.id.tv_content).getVisibility());
        assertEquals("12\"", text(banner, R.id.tv_voice));
        await("voice sender", () -> "Carol Wu sent a bing".equals(text(banner, R.id.tv_title_label)));

        // a reply in a bing: a mention of me gets the fixed title, others the sender's
        TextChatMessage reply = new TextChatMessage();
        reply.from = "u-bob";
        reply.to = "b1";
        reply.mToType = ParticipantType.Bing;
        reply.text = "look at this";
        reply.mAtUserIds.add(bing.to);
        banner.showMessage(reply);
        assertEquals(View.VISIBLE, banner.findViewById(R.id.tv_content).getVisibility());
        assertEquals(app.getString(R.string.at), text(banner, R.id.tv_title_label));
        assertEquals("look at this", text(banner, R.id.tv_content));
        reply.mAtUserIds.clear();
        banner.showMessage(reply);
        await("reply title", () -> "Bob Li replied in a bing".equals(text(banner, R.id.tv_title_label)));

        List<String> kills = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                kills.add(intent.getAction());
            }
        }, new IntentFilter(FloatWindowManager.ACTION_KILL_BING_FLOAT_VIEW));
        banner.findViewById(R.id.iv_cancel).performClick();
        AppTestHelper.idle();
        assertEquals(1, kills.size());
    }
}

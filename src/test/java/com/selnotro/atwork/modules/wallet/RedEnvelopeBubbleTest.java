package com.selnotro.atwork.modules.wallet;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.chat.LeftRedEnvelopeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RightRedEnvelopeChatItemView;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.util.WalletHelper;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.stubserver.WalletEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.selnotro.atwork.modules.wallet.WalletTestSupport.ALICE;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.BOB;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.type;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 13's group red envelope: given from the group chat's entry, it reaches the group as a
 * bubble; another member opens it from the bubble and sees the detail. A returned envelope
 * shows as its notice.
 */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeBubbleTest {

    private static final String GROUP = "d-lunch";

    @After
    public void tearDown() {
        AppConfig.walletEnabled = false;
        ChatTestSupport.tearDown();
    }

    private static <T extends View> T row(ListView list, Class<T> kind) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            if (kind.isInstance(list.getChildAt(i))) {
                return kind.cast(list.getChildAt(i));
            }
        }
        return null;
    }

    private static ChatDetailActivity openGroup(Application app) {
        SessionManager.getInstance().enterSession(SessionBuilder.newBuilder().setSessionType(SessionType.Discussion).setIdentifier(GROUP).setName("Lunch"));
        return Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.getIntent(app, GROUP)).setup().get();
    }

    @Test
    public void red_envelope_given_in_a_group_is_grabbed_from_its_bubble() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.walletEnabled = true;
        WalletEndpoints server = WalletTestSupport.server();
        server.clear(ALICE);
        server.clear(BOB);
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        WalletTestSupport.openWallet("13800138000", "135790");
        server.credit(ALICE, 1000);

        ChatDetailActivity chat = openGroup(app);
        chat.findViewById(R.id.chat_input_more).performClick();
        chat.findViewById(R.id.chat_detail_red_envelope).performClick();
        Intent giveIntent = shadowOf(chat).getNextStartedActivity();
        GiveRedEnvelopeActivity give = Robolectric.buildActivity(GiveRedEnvelopeActivity.class, giveIntent).setup().get();
        waitFor(() -> ((TextView) give.findViewById(R.id.tv_balance_area)).getText().toString().contains("10.00"));
        type(give, R.id.et_input_envelope_count, "2");
        type(give, R.id.et_input_envelope_money, "3");
        WalletTestSupport.click(give, R.id.tv_give);
        AppTestHelper.idle();
        DialogFragment password = (DialogFragment) give.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("inputPayPassword");
        ((EditText) password.getView().findViewById(R.id.v_input_pay)).setText("135790");
        // the group message is delivered, so the give screen closes
        waitFor(give::isFinishing);
        ListView aliceList = chat.findViewById(R.id.chat_detail_list);
        waitFor(() -> null != row(aliceList, RightRedEnvelopeChatItemView.class));
        assertEquals(700, server.balanceOf(ALICE));

        ChatTestSupport.tearDown();
        AppTestHelper.loginAs(app, "bob", "bob-pass-1");
        ImSocketService.openConnection(app);
        ChatDetailActivity bobChat = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.getIntent(app, GROUP)).setup().get();
        ListView bobList = bobChat.findViewById(R.id.chat_detail_list);
        ChatTestSupport.await("the envelope at bob's", () -> null != row(bobList, LeftRedEnvelopeChatItemView.class));
        row(bobList, LeftRedEnvelopeChatItemView.class).findViewById(R.id.view_red_envelope_in_chat).performClick();
        waitFor(() -> null != bobChat.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("grabRedEnvelope"));
        DialogFragment grab = (DialogFragment) bobChat.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("grabRedEnvelope");
        AppTestHelper.idle();
        long taken = 300 - server.sharesLeft(server.envelopesGivenBy(ALICE).get(0)).stream().mapToLong(Long::longValue).sum();
        assertEquals(taken, server.balanceOf(BOB));
        assertEquals(WalletHelper.formatMoney(taken), ((TextView) grab.getView().findViewById(R.id.tv_money_info)).getText().toString());

        grab.getView().findViewById(R.id.tv_check_detail).performClick();
        Intent detailIntent = shadowOf(bobChat).getNextStartedActivity();
        assertNotNull(detailIntent);
        RedEnvelopeDetailActivity detail = Robolectric.buildActivity(RedEnvelopeDetailActivity.class, detailIntent).setup().get();
        waitFor(() -> null != detail.findViewById(R.id.tv_grabbed_status) && !((TextView) detail.findViewById(R.id.tv_grabbed_status)).getText().toString().isEmpty());
        assertEquals(app.getString(R.string.discussion_red_envelope_grabbed_status, "1/2", "3.00", "yuan"),
                ((TextView) detail.findViewById(R.id.tv_grabbed_status)).getText().toString());
    }

    @Test
    public void returned_red_envelope_shows_as_a_notice() {
        Application app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        com.google.gson.JsonObject notice = ChatTestSupport.text("u-alice", "");
        notice.addProperty("type", "RED_ENVELOPE_ROLLBACK_NOTICE");
        com.google.gson.JsonObject body = notice.getAsJsonObject("body");
        body.addProperty("amount", 250);
        body.addProperty("conversation_type", "DISCUSSION");
        body.addProperty("conversation_id", GROUP);
        body.addProperty("conversation_name", "Lunch");
        ChatTestSupport.send(ChatTestSupport.tokenOf("erin", "erin-pass-1"), notice);
        ImSocketService.openConnection(app);
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.getIntent(app, "u-erin")).setup().get();
        ListView list = chat.findViewById(R.id.chat_detail_list);
        ChatTestSupport.await("the notice", () -> null != row(list, com.selnotro.atwork.modules.chat.component.chat.RedEnvelopeRollbackNoticeView.class));
        View row = row(list, com.selnotro.atwork.modules.chat.component.chat.RedEnvelopeRollbackNoticeView.class);
        assertEquals("2.50", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
        assertEquals(app.getString(R.string.discussion_red_envelope), ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        assertEquals(app.getString(R.string.send_receiver_red_envelope, "Lunch"), ((TextView) row.findViewById(R.id.tv_source)).getText().toString());
    }
}

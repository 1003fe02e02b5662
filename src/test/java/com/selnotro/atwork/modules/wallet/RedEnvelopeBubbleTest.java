/*
 * Tests group red envelopes against the wallet server, with every amount in cents: alice gives
 * 3.00 split into 2 shares from the Lunch group chat and pays with her wallet password, then grabs
 * one share from her own bubble and sends the reminder, and bob logs in and grabs the other share.
 * Each grab goes through grab, which scrolls to the newest bubble, taps it, reads the amount from
 * the grab dialog and opens the detail screen. Server balances are checked against the amounts
 * read on screen, so the two shares must add up to the whole envelope. A second test sends a
 * returned-envelope notice from erin to alice and checks how its row shows the amount and the
 * group.
 */
package com.selnotro.atwork.modules.wallet;

import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.chat.LeftRedEnvelopeChatItemView;
import com.selnotro.atwork.modules.chat.component.chat.RedEnvelopeRollbackNoticeView;
import com.selnotro.atwork.modules.chat.component.chat.RightRedEnvelopeChatItemView;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.util.WalletHelper;
import com.selnotro.stubserver.WalletEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.selnotro.atwork.modules.wallet.WalletTestSupport.ALICE;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.BOB;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.type;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In a group: a red envelope given from the group chat's entry reaches the group as a
 * bubble; the giver and another member grab from their bubbles, and the detail lists who took it
 * and offers the giver the reminder. A returned envelope shows as its notice.
 */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeBubbleTest {

    /**
     * Used as the conversation id of the returned-envelope notice.
     */
    private static final String GROUP = "d-lunch";

    @After
    public void tearDown() {
        // Ends the chat session so the next login, here or in another test, starts clean.
        ChatTestSupport.tearDown();
        MainActivity.resetState();
    }

    /** A tap on the bubble grabs a share; the grab dialog's detail link opens the detail. */
    private static RedEnvelopeDetailActivity grab(ChatDetailActivity chat, Class<? extends View> bubble, long[] taken) {
        // The bubble class tells alice's own envelope (right side) apart from another member's
        // (left side).
        ListView list = chat.findViewById(R.id.chat_detail_list);
        // the newest envelope, at the chat's end (the group keeps earlier tests' envelopes above it)
        ChatTestSupport.await("the envelope's bubble", () -> {
            // Each poll scrolls to the last row so the newest envelope is laid out; find can only
            // see rows that currently have views.
            list.setSelection(list.getCount() - 1);
            return null != WalletTestSupport.find(list, bubble, null);
        });
        WalletTestSupport.find(list, bubble, null).findViewById(R.id.view_red_envelope_in_chat).performClick();
        // The grab dialog lives in the child fragment manager of the chat screen's first fragment,
        // not in the activity's own manager.
        FragmentManager manager = chat.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        waitFor(() -> null != manager.findFragmentByTag("grabRedEnvelope"));
        View grab = ((DialogFragment) manager.findFragmentByTag("grabRedEnvelope")).getView();
        // Lets the dialog fill in the amount it was granted before it is read.
        AppTestHelper.idle();
        // The shown yuan amount becomes cents, e.g. "1.23" -> 123; rounding guards against 1.23 *
        // 100 coming out just below 123.
        taken[0] = Math.round(Double.parseDouble(((TextView) grab.findViewById(R.id.tv_money_info)).getText().toString()) * 100);
        grab.findViewById(R.id.tv_check_detail).performClick();
        // The detail screen is built visible so its list of takers lays out rows that can be
        // searched.
        RedEnvelopeDetailActivity detail = Robolectric.buildActivity(RedEnvelopeDetailActivity.class, shadowOf(chat).getNextStartedActivity()).setup().visible().get();
        // The grabbed status is filled once the detail has loaded, which the callers' checks rely
        // on.
        waitFor(() -> !WalletTestSupport.text(detail, R.id.tv_grabbed_status).isEmpty());
        return detail;
    }

    @Test
    public void red_envelope_given_in_a_group_is_grabbed_there_and_lists_its_takers() {
        Application app = RuntimeEnvironment.getApplication();
        WalletEndpoints server = WalletTestSupport.server();
        // Both accounts are cleared so balances start from zero and the differences below are
        // exact.
        server.clear(ALICE);
        server.clear(BOB);
        MainActivity main = WalletTestSupport.loginWithWallet("alice");
        // 1000 cents shows as "10.00" in the give screen's balance, which the wait below checks
        // for.
        server.credit(ALICE, 1000);

        ChatDetailActivity chat = WalletTestSupport.openGroupChat(main, "Lunch");
        chat.findViewById(R.id.chat_input_more).performClick();
        chat.findViewById(R.id.chat_detail_red_envelope).performClick();
        GiveRedEnvelopeActivity give = WalletTestSupport.start(GiveRedEnvelopeActivity.class, shadowOf(chat).getNextStartedActivity());
        waitFor(() -> WalletTestSupport.text(give, R.id.tv_balance_area).contains("10.00"));
        // Two shares of 3 yuan in total.
        type(give, R.id.et_input_envelope_count, "2");
        type(give, R.id.et_input_envelope_money, "3");
        WalletTestSupport.click(give, R.id.tv_give);
        WalletTestSupport.enterPassword(WalletTestSupport.passwordDialog(give), WalletTestSupport.PASSWORD);
        // the group message is delivered, so the give screen closes
        waitFor(give::isFinishing);
        // 1000 - 300 = 700 cents left once the envelope is paid.
        assertEquals(700, server.balanceOf(ALICE));
        // The first envelope alice gave must be split into exactly two shares of at least one cent
        // each.
        List<Long> shares = server.sharesLeft(server.envelopesGivenBy(ALICE).get(0));
        assertEquals(2, shares.size());
        assertTrue(shares.stream().allMatch(share -> share >= 1));

        // the giver takes a share too; her detail offers the reminder, once a minute
        long[] taken = new long[1];
        // Alice's own envelope shows as a right-side bubble.
        RedEnvelopeDetailActivity detail = grab(chat, RightRedEnvelopeChatItemView.class, taken);
        // Her balance grows by exactly the amount the grab dialog showed.
        assertEquals(taken[0], server.balanceOf(ALICE) - 700);
        // One of two shares taken out of a total of 3.00.
        assertEquals(app.getString(R.string.discussion_red_envelope_grabbed_status, "1/2", "3.00", "yuan"),
                WalletTestSupport.text(detail, R.id.tv_grabbed_status));
        assertNotNull(WalletTestSupport.find(detail.findViewById(R.id.rv_grabbed_info), TextView.class, "Alice Chen"));
        // The reminder is offered to the giver while shares are left.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fl_notify_red_envelope).getVisibility());
        // Cleared so the wait below sees this send's toast rather than an older one.
        ShadowToast.reset();
        detail.findViewById(R.id.tv_notify_red_envelope).performClick();
        // the envelope is sent to the group again: the spinner closes with its toast
        WalletTestSupport.waitForToast(app.getString(R.string.send_red_envelope_successfully));
        // The progress dialog has closed by the time the success toast shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        detail.findViewById(R.id.tv_notify_red_envelope).performClick();
        // A second reminder right away is refused with the too-frequent toast.
        assertEquals(app.getString(R.string.handle_too_frequent), ShadowToast.getTextOfLatestToast());

        // another member logs in, finds it in the group and takes the other share
        ChatTestSupport.tearDown();
        // Bob logs in after alice's session has ended.
        MainActivity bobMain = WalletTestSupport.login("bob");
        ChatDetailActivity bobChat = WalletTestSupport.openGroupChat(bobMain, "Lunch");
        // Another member's envelope shows as a left-side bubble; taken is reused for bob's share.
        RedEnvelopeDetailActivity bobDetail = grab(bobChat, LeftRedEnvelopeChatItemView.class, taken);
        // Bob gets the rest: if alice took 120 cents, bob's share is 300 - 120 = 180.
        assertEquals(300 - (server.balanceOf(ALICE) - 700), taken[0]);
        // Bob's balance was cleared at the start, so it equals his share.
        assertEquals(taken[0], server.balanceOf(BOB));
        // With both shares taken, the status switches to the grabbed-out wording with the full
        // 3.00.
        assertEquals(app.getString(R.string.red_envelope_grabbed_out_status, "3.00", "yuan"), WalletTestSupport.text(bobDetail, R.id.tv_grabbed_status));
        View takers = bobDetail.findViewById(R.id.rv_grabbed_info);
        assertNotNull(WalletTestSupport.find(takers, TextView.class, "Alice Chen"));
        assertNotNull(WalletTestSupport.find(takers, TextView.class, "Bob Li"));
        // Bob did not give the envelope, so no reminder is offered to him.
        assertEquals(View.GONE, bobDetail.findViewById(R.id.fl_notify_red_envelope).getVisibility());
    }

    @Test
    public void returned_red_envelope_shows_as_a_notice() {
        Application app = RuntimeEnvironment.getApplication();
        // A plain message to alice turned into a returned-envelope notice by its type and body
        // fields.
        JsonObject notice = ChatTestSupport.text("u-alice", "");
        notice.addProperty("type", "RED_ENVELOPE_ROLLBACK_NOTICE");
        JsonObject body = notice.getAsJsonObject("body");
        // 250 cents, which the row must show as "2.50".
        body.addProperty("amount", 250);
        body.addProperty("conversation_type", "DISCUSSION");
        body.addProperty("conversation_id", GROUP);
        body.addProperty("conversation_name", "Lunch");
        // Sent with erin's token, so the notice arrives in alice's session with erin.
        ChatTestSupport.send(ChatTestSupport.tokenOf("erin", "erin-pass-1"), notice);
        // alice logs in; the main screen receives it and its row opens erin's chat
        ChatDetailActivity chat = MainScreen.openSession(MainScreen.open("alice", "alice-pass-1").get(), "u-erin");
        ListView list = chat.findViewById(R.id.chat_detail_list);
        // Waits until a notice row exists in the chat list, as it arrives after the screen opens.
        ChatTestSupport.await("the notice", () -> null != WalletTestSupport.find(list, RedEnvelopeRollbackNoticeView.class, null));
        View row = WalletTestSupport.find(list, RedEnvelopeRollbackNoticeView.class, null);
        assertEquals("2.50", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
        assertEquals(app.getString(R.string.discussion_red_envelope), ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        // The source line names the group from conversation_name.
        assertEquals(app.getString(R.string.send_receiver_red_envelope, "Lunch"), ((TextView) row.findViewById(R.id.tv_source)).getText().toString());
    }
}

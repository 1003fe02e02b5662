package com.selnotro.atwork.modules.wallet;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.wallet.request.NormalRedEnvelopeRequest;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.model.SourceInfo;
import com.selnotro.atwork.infrastructure.model.SourceType;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.redenvelope.GrabRedEnvelopeDialog;
import com.selnotro.atwork.modules.wallet.service.WalletApi;
import com.selnotro.stubserver.WalletEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static com.selnotro.atwork.modules.wallet.WalletTestSupport.ALICE;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.BOB;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.type;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.waitFor;
import static com.selnotro.atwork.modules.wallet.WalletTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5 give a red envelope, J6 the grab result dialog, J7 the red envelope detail, and the checks
 * giving makes (balance, amount and count limits, a cent per envelope, the pay password).
 */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeTest {

    private static final String PASSWORD = "135790";

    private Application app;
    private WalletEndpoints server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = WalletTestSupport.server();
        server.clear(ALICE);
        server.clear(BOB);
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        WalletTestSupport.openWallet("13800138000", PASSWORD);
    }

    /** The give screen of alice's chat with bob, once it shows the balance from the server. */
    private GiveRedEnvelopeActivity openGive(SourceInfo source, String balance) {
        GiveRedEnvelopeActivity activity = Robolectric.buildActivity(GiveRedEnvelopeActivity.class,
                GiveRedEnvelopeActivity.getIntent(app, source)).setup().get();
        TextView balanceText = activity.findViewById(R.id.tv_balance_area);
        waitFor(() -> balanceText.getText().toString().contains(balance));
        return activity;
    }

    private static SourceInfo chatWithBob() {
        return SourceInfo.newInstance(SourceType.USER, BOB, "atwork", "Bob Li");
    }

    private DialogFragment passwordDialog(FragmentActivity activity) {
        AppTestHelper.idle();
        return (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("inputPayPassword");
    }

    private static void enterPassword(DialogFragment dialog, String password) {
        ((EditText) dialog.getView().findViewById(R.id.v_input_pay)).setText(password);
    }

    /** Alice gives bob an equal envelope of the cents, through WalletApi as the give screen does. */
    private RedEnvelopeChatMessage giveBob(long cents) {
        return give(NormalRedEnvelopeRequest.create().setRule(RedEnvelopeRule.EQUIVALENT).setAmount(cents)
                .setCount(1).setPassword(PASSWORD).setParticipantType(ParticipantType.User).setSourceId(BOB)
                .setDomainId("atwork").setSourceName("Bob Li").setCongratulations("Happy new year"));
    }

    private RedEnvelopeChatMessage give(NormalRedEnvelopeRequest request) {
        AtomicReference<RedEnvelopeChatMessage> sent = new AtomicReference<>();
        WalletApi.sendRedEnvelope(request, new ApiCallback2<RedEnvelopeChatMessage>() {
            @Override
            public void onSuccess(RedEnvelopeChatMessage message) {
                sent.set(message);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        waitFor(() -> null != sent.get());
        return sent.get();
    }

    /** The logged-in user opens the envelope from the chat: WalletApi grabs, the dialog shows it. */
    private GrabRedEnvelopeDialog grabAsBob(RedEnvelopeChatMessage message, FragmentActivity chat) {
        AtomicReference<RedEnvelopeChatMessage> grabbed = new AtomicReference<>();
        WalletApi.grabRedEnvelope(message, new ApiCallback2<RedEnvelopeChatMessage>() {
            @Override
            public void onSuccess(RedEnvelopeChatMessage data) {
                grabbed.set(data);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        waitFor(() -> null != grabbed.get());
        GrabRedEnvelopeDialog dialog = new GrabRedEnvelopeDialog();
        dialog.setRedEnvelopeMessage(grabbed.get());
        dialog.show(chat.getSupportFragmentManager(), "grabRedEnvelope");
        AppTestHelper.idle();
        return dialog;
    }

    @Test
    public void j5_unfunded_wallet_is_refused_then_a_credited_one_gives() {
        GiveRedEnvelopeActivity activity = openGive(chatWithBob(), "0.00");
        type(activity, R.id.et_input_envelope_money, "2.50");
        assertEquals(app.getString(R.string.wallet_balance_not_enough, ""), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.tv_give).isEnabled());
        activity.finish();

        server.credit(ALICE, 1000);
        activity = openGive(chatWithBob(), "10.00");
        type(activity, R.id.et_input_envelope_money, "2.50");
        assertEquals("2.50", ((TextView) activity.findViewById(R.id.tv_give_money)).getText().toString());
        WalletTestSupport.click(activity, R.id.tv_give);
        DialogFragment dialog = passwordDialog(activity);
        assertEquals("2.50", ((TextView) dialog.getView().findViewById(R.id.tv_give_money)).getText().toString());
        enterPassword(dialog, PASSWORD);
        waitFor(activity::isFinishing);

        assertEquals(app.getString(R.string.send_red_envelope_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(750, server.balanceOf(ALICE));
        assertEquals(1, server.envelopesGivenBy(ALICE).size());
    }

    @Test
    public void j5_wrong_pay_password_offers_retry_or_reset() {
        server.credit(ALICE, 1000);
        GiveRedEnvelopeActivity activity = openGive(chatWithBob(), "10.00");
        type(activity, R.id.et_input_envelope_money, "1");
        WalletTestSupport.click(activity, R.id.tv_give);
        enterPassword(passwordDialog(activity), "000000");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AtworkAlertDialog && ShadowDialog.getLatestDialog().isShowing());

        AtworkAlertDialog alert = (AtworkAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.input_password_wrong), ((TextView) alert.findViewById(R.id.atwork_alert_content)).getText().toString());
        assertEquals(1000, server.balanceOf(ALICE));
        assertTrue(server.envelopesGivenBy(ALICE).isEmpty());
    }

    @Test
    public void j5_group_envelope_limits_and_a_cent_per_envelope() {
        server.credit(ALICE, 100000);
        GiveRedEnvelopeActivity activity = openGive(SourceInfo.newInstance(SourceType.DISCUSSION, "d-unknown", "atwork", "Team"), "1000.00");
        // a discussion starts with the lucky (random) rule and asks for the count
        assertEquals(app.getString(R.string.give_red_envelope_money_sum), ((TextView) activity.findViewById(R.id.tv_label_give_red_envelope_money)).getText().toString());

        type(activity, R.id.et_input_envelope_count, "101");
        assertEquals(app.getString(R.string.red_envelope_give_count_limit, 100), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_input_envelope_money, "1");
        assertFalse(activity.findViewById(R.id.tv_give).isEnabled());

        type(activity, R.id.et_input_envelope_count, "10");
        type(activity, R.id.et_input_envelope_money, "201");
        assertEquals(app.getString(R.string.red_envelope_give_amount_limit, 200), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.tv_give).isEnabled());

        type(activity, R.id.et_input_envelope_money, "0.05");
        WalletTestSupport.click(activity, R.id.tv_give);
        AtworkAlertDialog alert = (AtworkAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.input_give_red_envelope_per_money_warn, app.getString(R.string.wallet_money_unit)),
                ((TextView) alert.findViewById(R.id.atwork_alert_content)).getText().toString());

        // equal shares: the amount is per envelope, the total shown is per amount times count
        activity.findViewById(R.id.tv_normal_red_envelope_type).performClick();
        type(activity, R.id.et_input_envelope_count, "4");
        type(activity, R.id.et_input_envelope_money, "2.5");
        assertEquals("10.00", ((TextView) activity.findViewById(R.id.tv_give_money)).getText().toString());
    }

    @Test
    public void j5_give_a_lucky_envelope_in_a_group() {
        server.credit(ALICE, 1000);
        GiveRedEnvelopeActivity activity = openGive(SourceInfo.newInstance(SourceType.DISCUSSION, "d-team", "atwork", "Team"), "10.00");
        type(activity, R.id.et_input_envelope_count, "3");
        type(activity, R.id.et_input_envelope_money, "3");
        WalletTestSupport.click(activity, R.id.tv_give);
        enterPassword(passwordDialog(activity), PASSWORD);
        waitFor(() -> 1 == server.envelopesGivenBy(ALICE).size());

        assertEquals(700, server.balanceOf(ALICE));
        java.util.List<Long> shares = server.sharesLeft(server.envelopesGivenBy(ALICE).get(0));
        assertEquals(3, shares.size());
        assertEquals(300, shares.stream().mapToLong(Long::longValue).sum());
        assertTrue(shares.stream().allMatch(share -> share >= 1));
    }

    @Test
    public void j6_grab_dialog_shows_what_bob_took() {
        server.credit(ALICE, 1000);
        RedEnvelopeChatMessage message = giveBob(250);
        AppTestHelper.loginAs(app, "bob", "bob-pass-1");
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.getIntent(app, ALICE)).setup().get();

        GrabRedEnvelopeDialog dialog = grabAsBob(message, chat);
        View view = dialog.getView();
        assertEquals("2.50", ((TextView) view.findViewById(R.id.tv_money_info)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_unit).getVisibility());
        assertEquals("Happy new year", ((TextView) view.findViewById(R.id.tv_congratulations_remark)).getText().toString());
        assertEquals(app.getString(R.string.normal_red_envelope), ((TextView) view.findViewById(R.id.tv_name_action)).getText().toString());
        waitFor(() -> "Alice Chen".equals(((TextView) view.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals(250, server.balanceOf(BOB));

        view.findViewById(R.id.tv_check_detail).performClick();
        Intent detail = shadowOf(chat).getNextStartedActivity();
        assertEquals(RedEnvelopeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(message.mTransactionId, ((RedEnvelopeChatMessage) detail.getSerializableExtra("DATA_RED_ENVELOPE_MESSAGE")).mTransactionId);
    }

    @Test
    public void j6_grab_dialog_of_a_taken_out_group_envelope() {
        server.credit(ALICE, 1000);
        RedEnvelopeChatMessage message = give(NormalRedEnvelopeRequest.create().setRule(RedEnvelopeRule.RANDOM).setAmount(100)
                .setCount(1).setPassword(PASSWORD).setParticipantType(ParticipantType.Discussion).setSourceId("d-team")
                .setDomainId("atwork").setSourceName("Team").setCongratulations("Lucky"));
        AppTestHelper.loginAs(app, "carol", "carol-pass-1");
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.getIntent(app, "d-team")).setup().get();
        grabAsBob(message, chat).dismiss();

        AppTestHelper.loginAs(app, "bob", "bob-pass-1");
        message.mGrabbedMoney = 0;
        View view = grabAsBob(message, chat).getView();
        assertEquals(app.getString(R.string.grab_out), ((TextView) view.findViewById(R.id.tv_money_info)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.tv_unit).getVisibility());
        assertEquals(app.getString(R.string.lucky_red_envelope), ((TextView) view.findViewById(R.id.tv_name_action)).getText().toString());
        assertEquals(0, server.balanceOf(BOB));
        assertTrue(message.mSnappedUp);
    }

    @Test
    public void j7_detail_shows_the_grab_to_giver_and_taker() {
        server.credit(ALICE, 1000);
        RedEnvelopeChatMessage message = giveBob(250);
        AppTestHelper.loginAs(app, "bob", "bob-pass-1");
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.getIntent(app, ALICE)).setup().get();
        grabAsBob(message, chat).dismiss();

        RedEnvelopeDetailActivity detail = Robolectric.buildActivity(RedEnvelopeDetailActivity.class,
                RedEnvelopeDetailActivity.getIntent(app, message)).setup().get();
        waitFor(() -> null != detail.findViewById(R.id.tv_grabbed_status) && !text(detail, R.id.tv_grabbed_status).isEmpty());
        assertEquals(app.getString(R.string.user_red_envelope_self_grabbed_status, "2.50", "yuan"), text(detail, R.id.tv_grabbed_status));
        assertEquals("2.50", text(detail, R.id.tv_money_info));
        assertEquals(View.GONE, detail.findViewById(R.id.fl_notify_red_envelope).getVisibility());

        // the giver opens it by id (as the wallet web page does): no share of hers
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        RedEnvelopeDetailActivity byId = Robolectric.buildActivity(RedEnvelopeDetailActivity.class,
                RedEnvelopeDetailActivity.getIntent(app, message.mTransactionId)).setup().get();
        waitFor(() -> null != byId.findViewById(R.id.tv_grabbed_status) && !text(byId, R.id.tv_grabbed_status).isEmpty());
        assertEquals(app.getString(R.string.user_red_envelope_peer_grabbed_status, "2.50", "yuan"), text(byId, R.id.tv_grabbed_status));
        assertEquals(View.GONE, byId.findViewById(R.id.tv_money_info).getVisibility());
    }

    @Test
    public void j7_giver_of_a_group_envelope_may_remind_once_a_minute() {
        server.credit(ALICE, 1000);
        RedEnvelopeChatMessage message = give(NormalRedEnvelopeRequest.create().setRule(RedEnvelopeRule.RANDOM).setAmount(300)
                .setCount(3).setPassword(PASSWORD).setParticipantType(ParticipantType.Discussion).setSourceId("d-team")
                .setDomainId("atwork").setSourceName("Team").setCongratulations("Lucky"));

        RedEnvelopeDetailActivity detail = Robolectric.buildActivity(RedEnvelopeDetailActivity.class,
                RedEnvelopeDetailActivity.getIntent(app, message)).setup().get();
        waitFor(() -> null != detail.findViewById(R.id.tv_grabbed_status) && !text(detail, R.id.tv_grabbed_status).isEmpty());
        assertEquals(app.getString(R.string.discussion_red_envelope_grabbed_status, "0/3", "3.00", "yuan"), text(detail, R.id.tv_grabbed_status));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fl_notify_red_envelope).getVisibility());

        detail.findViewById(R.id.tv_notify_red_envelope).performClick();
        detail.findViewById(R.id.tv_notify_red_envelope).performClick();
        assertEquals(app.getString(R.string.handle_too_frequent), ShadowToast.getTextOfLatestToast());
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

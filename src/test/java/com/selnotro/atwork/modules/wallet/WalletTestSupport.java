/*
 * Drives the app's screens for the wallet tests under Robolectric: login builds the main screen
 * from the intent the login screen returns, and the open* helpers click tabs and list rows, then
 * build whatever activity the previous screen started through start, which first checks the
 * intent's target class. bind needs the intent the wallet screen started and reads the secure code
 * the stub server recorded for MOBILE. Waiting is done by waitFor, which runs the main looper
 * until a condition holds or 8 seconds pass; find and shows locate views by type and visible text.
 * pause resets the static last-click time in ClickUtils that all taps share.
 */
package com.selnotro.atwork.modules.wallet;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.editText.InputInfoEditText;
import com.selnotro.atwork.modules.aboutme.component.MeFunctionsItemView;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.SessionItemView;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.modules.contact.component.ContactHeadView;
import com.selnotro.atwork.modules.group.activity.DiscussionListActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.wallet.activity.MyWalletActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.stubserver.WalletEndpoints;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the wallet tests share: the way a user goes (login screen, main screen, me tab, wallet,
 * a chat from the sessions list), typing, waiting, and the server's wallet.
 */
class WalletTestSupport {

    /**
     * Fixed ids, mobile and pay password for the tests; login builds a user's password as the id
     * plus "-pass-1", and openChatFromSessions builds the sender's token by the same rule.
     */
    static final String ALICE = "u-alice";
    static final String BOB = "u-bob";
    static final String MOBILE = "13800138000";
    static final String PASSWORD = "135790";

    /**
     * Starts the stub server through AppTestHelper before returning the wallet endpoints
     * singleton, so callers such as bind can read what that server recorded.
     */
    static WalletEndpoints server() {
        AppTestHelper.startServer();
        return WalletEndpoints.INSTANCE;
    }

    /** The user logs in on the login screen; the main screen it leads to. */
    static MainActivity login(String user) {
        MainActivity.resetState();
        // The login screen yields the intent it would start next; the main screen is built from it
        // and made visible so its tabs can take clicks.
        Intent next = AppTestHelper.loginWithScreen(user, user + "-pass-1");
        return Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
    }

    /** Me tab, then its wallet row: the wallet screen, once it shows the server's answer. */
    static MyWalletActivity openWallet(MainActivity main) {
        // Idling after the tab click lets the me tab's list fill before it is searched.
        main.findViewById(R.id.main_tab_me).performClick();
        AppTestHelper.idle();
        ListView list = main.findViewById(R.id.me_function_list);
        // The row is found by the localized wallet label, and performItemClick with
        // getPositionForView goes through the list's item listener as a tap would.
        View row = find(list, MeFunctionsItemView.class, main.getString(R.string.wallet));
        list.performItemClick(row, list.getPositionForView(row), 0);
        MyWalletActivity wallet = start(MyWalletActivity.class, shadowOf(main).getNextStartedActivity());
        // settle and then idle give the wallet's request time to be answered and its result posted
        // on the main looper, so the returned screen shows the server's state.
        AppTestHelper.settle();
        AppTestHelper.idle();
        return wallet;
    }

    /**
     * Binds the mobile from the intent (the number, the code the server sent to it, done), then
     * sets the pay password.
     */
    static void bind(Intent bindIntent, String password) {
        // The toast is awaited before the code is read, so the send request has reached the server
        // by the time secureCodeSentTo is asked for MOBILE's code.
        Activity bind = start(WalletBindMobileActivity.class, bindIntent);
        type(bind, R.id.et_input_mobile, MOBILE);
        click(bind, R.id.tv_send_secure_code);
        waitForToast(bind.getString(R.string.secure_code_sent_successfully));
        type(bind, R.id.et_input_secure_code, server().secureCodeSentTo(MOBILE));
        click(bind, R.id.title_bar_common_right_text);
        // The bind screen finishing marks the binding as accepted; only then is its next started
        // intent expected to target the forced set-password screen.
        waitFor(bind::isFinishing);
        Activity set = start(WalletForcedSetPayPasswordActivity.class, shadowOf(bind).getNextStartedActivity());
        type(set, R.id.et_input_password, password);
        type(set, R.id.et_input_password_again, password);
        click(set, R.id.title_bar_common_right_text);
        waitFor(set::isFinishing);
    }

    /**
     * A new user's wallet from the me tab: the wallet's bind entry, binding the mobile and setting
     * the pay password.
     */
    static MainActivity loginWithWallet(String user) {
        MainActivity main = login(user);
        MyWalletActivity wallet = openWallet(main);
        // The row must read as the bind label, meaning the new user has no mobile yet; a user with
        // a bound mobile fails here instead of being bound again.
        assertEquals(main.getString(R.string.bind_mobile), ((TextView) wallet.findViewById(R.id.tv_change_mobile)).getText().toString());
        wallet.findViewById(R.id.tv_change_mobile).performClick();
        bind(shadowOf(wallet).getNextStartedActivity(), PASSWORD);
        return main;
    }

    /** Another member's text arrives; its row in the sessions list opens the chat. */
    static ChatDetailActivity openChatFromSessions(MainActivity main, String from, String to) {
        main.findViewById(R.id.main_tab_session).performClick();
        AppTestHelper.idle();
        // A random UUID makes the text unique, so find matches this message's row and not one left
        // by an earlier send.
        String text = "hello " + UUID.randomUUID();
        ChatTestSupport.send(ChatTestSupport.tokenOf(from, from + "-pass-1"), ChatTestSupport.text(to, text));
        ListView list = main.findViewById(R.id.chat_list_sessions);
        // find runs again after the wait because the lambda's result is not kept.
        ChatTestSupport.await("the session row", () -> null != find(list, SessionItemView.class, text));
        View row = find(list, SessionItemView.class, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
        return start(ChatDetailActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Contacts tab, its group chats row, then the group: its chat. */
    static ChatDetailActivity openGroupChat(MainActivity main, String name) {
        main.findViewById(R.id.main_tab_contact).performClick();
        AppTestHelper.idle();
        ListView contacts = main.findViewById(R.id.contact_list_view);
        String title = main.getString(R.string.title_discussion);
        // The contacts list fills asynchronously, so the group chats header is awaited before it
        // is clicked.
        ChatTestSupport.await("the group chats row", () -> null != find(contacts, ContactHeadView.class, title));
        find(contacts, ContactHeadView.class, title).performClick();
        DiscussionListActivity groups = start(DiscussionListActivity.class, shadowOf(main).getNextStartedActivity());
        ListView list = groups.findViewById(R.id.lw_items);
        ChatTestSupport.await("the group", () -> null != find(list, TextView.class, name));
        // Adapter items are cast to Discussion and compared by mName; every match is clicked at
        // its position with a null view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Discussion) list.getAdapter().getItem(i)).mName)) {
                list.performItemClick(null, i, 0);
            }
        }
        return start(ChatDetailActivity.class, shadowOf(groups).getNextStartedActivity());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // getComponent needs an explicit intent; comparing class names makes a wrong navigation
        // fail here, naming both classes.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view of this kind under root (list rows laid out first) showing the text. */
    static <T extends View> T find(View root, Class<T> kind, String text) {
        if (root instanceof ListView || root instanceof RecyclerView) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
        }
        if (kind.isInstance(root) && (null == text || shows(root, text))) {
            return kind.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                T found = find(((ViewGroup) root).getChildAt(i), kind, text);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches by substring, not equality, and only TextViews count; a ViewGroup matches if any
     * descendant does.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The pay password dialog the screen's first fragment shows. */
    static DialogFragment passwordDialog(FragmentActivity activity) {
        // Idling first lets the transaction that adds the dialog run. The dialog is looked up by
        // tag in the child manager of the activity's first fragment; the tag lookup gives null if
        // no such dialog is there.
        AppTestHelper.idle();
        return (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("inputPayPassword");
    }

    static void enterPassword(DialogFragment dialog, String password) {
        ((EditText) dialog.getView().findViewById(R.id.v_input_pay)).setText(password);
    }

    static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        // InputInfoEditText holds its EditText inside it; any other id must be an EditText itself,
        // or the cast throws.
        EditText input = view instanceof InputInfoEditText ? ((InputInfoEditText) view).getEtInput() : (EditText) view;
        input.setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The assertion names the view by its resource entry, e.g. "not enabled:
        // tv_send_secure_code", so a click on a disabled button fails visibly.
        assertTrue("not enabled: " + activity.getResources().getResourceEntryName(id), view.isEnabled());
        view.performClick();
    }

    /** Lets the double-tap guard (ClickUtils) forget the last tap: an earlier test's too, whose clock started where this one's does. */
    static void pause() {
        // Reflection sets the private static field to 0; a lookup failure becomes an
        // IllegalStateException. The 600 ms idleFor also runs any main-looper tasks due within
        // that time.
        try {
            Field lastClick = ClickUtils.class.getDeclaredField("sLastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Runs the main looper until the condition holds (requests answer on the main thread). */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is 8000 ms of wall-clock time. Each round idles the looper, checks, asserts
        // time remains, then sleeps 10 ms so background threads can post. A condition already true
        // after the first idle returns without sleeping.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            AppTestHelper.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the next toast with this text. */
    static void waitForToast(String text) {
        // On each round it compares only the most recent toast's text, by exact equality.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(Activity activity, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}

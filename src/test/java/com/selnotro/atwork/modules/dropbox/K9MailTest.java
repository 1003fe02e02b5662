/*
 * Robolectric tests of the mail integration: the apps tab's e-mail tile opening the mail library's
 * accounts screen, a dropbox file downloaded and mailed through account setup and then compose,
 * the account query service's found and not-found callbacks, and the me tab's mail row choosing
 * where to land from kept accounts and their unread counts. setUp zeroes the click guard's
 * last-click time before each test so a first tap is not dropped as a double tap, and tearDown
 * resets the main activity's state afterwards. The tests read and write the app's K9 account
 * repository, and the account helper also adds each account to the mail library's preferences.
 */
package com.selnotro.atwork.modules.dropbox;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fsck.k9.Account;
import com.fsck.k9.K9;
import com.fsck.k9.activity.Accounts;
import com.fsck.k9.activity.MessageCompose;
import com.fsck.k9.activity.MessageList;
import com.fsck.k9.activity.MessageReference;
import com.fsck.k9.activity.setup.AccountSetupBasics;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.stubserver.StubData;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.K9Account;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.modules.app.component.AppItemView;
import com.selnotro.atwork.modules.chat.service.AccountQueryService;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.repository.K9AccountRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static com.selnotro.atwork.modules.dropbox.DropboxTestHelper.find;
import static com.selnotro.atwork.modules.dropbox.DropboxTestHelper.menu;
import static com.selnotro.atwork.modules.dropbox.DropboxTestHelper.openDropbox;
import static com.selnotro.atwork.modules.dropbox.DropboxTestHelper.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The e-mail entry (K-9, started with the app) and mailing a dropbox file; the account store's
 * lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class K9MailTest {

    private Application app;

    @Before
    public void setUp() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        // Reflection sets ClickUtils's static last-click time to zero, so the first tap here
        // cannot fall inside the double-tap window of a tap made by an earlier test at a later
        // clock.
        Field lastClick = ClickUtils.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    @After
    public void tearDown() {
        MainActivity.resetState();
    }

    /**
     * Finds the view showing exactly this text anywhere in the window and taps it, then idles so
     * the click's work runs before the caller asserts; if no view shows the text, find returns
     * null and the tap throws.
     */
    private static void click(Activity activity, String text) {
        find(activity.getWindow().getDecorView(), text).performClick();
        AppTestHelper.idle();
    }

    @Test
    public void email_entry_and_send_a_file_by_email() throws Exception {
        // Checks that the mail library was set up with the app's main activity as its main screen.
        assertEquals(MainActivity.class.getName(), K9.getInstance().getMainActivity());
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        main.findViewById(R.id.main_tab_app).performClick();
        // Advancing the clock 600 ms puts the coming tile tap outside the double-tap guard's
        // window after the tab tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppTestHelper.waitFor(() -> null != find(main.getWindow().getDecorView(), "E-mail"));
        View tile = find(main.getWindow().getDecorView(), "E-mail");
        // "E-mail" is a label inside the tile, so parents are climbed until the AppItemView that
        // handles the click; unlike DropboxTestHelper.mailTile this loop assumes the tile is
        // there.
        while (!(tile instanceof AppItemView)) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        assertEquals(Accounts.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // no account yet: the setup screen opens with the file, then compose
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity dropbox = openDropbox(main);
        // "Reports" is a folder, so this tap opens it in place and returns null; "q1" inside it is
        // a file, and its detail screen is what the next tap returns.
        tap(dropbox, "Reports");
        Activity detail = tap(dropbox, "q1");
        detail.findViewById(R.id.download_function).performClick();
        // The download must have finished, shown by the open-local button turning visible, so that
        // a local copy exists to attach.
        AppTestHelper.waitFor(() -> View.VISIBLE == detail.findViewById(R.id.file_transfer_open_local).getVisibility());
        menu(detail, R.string.send_email);
        // The send-email item starts its next screen asynchronously; with no account kept yet,
        // that screen is account setup.
        AppTestHelper.waitFor(() -> null != shadowOf(detail).peekNextStartedActivity());
        Activity setup = Robolectric.buildActivity(AccountSetupBasics.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((AccountSetupBasics) setup).getAddressView().setText("alice@work.example");
        click(setup, "Next");
        // Tapping Next has stored exactly one account under alice's login id, and its uuid is
        // checked again at the end.
        List<K9Account> stored = K9AccountRepository.getInstance().queryAccounts(LoginUserInfo.getInstance().getLoginUserId(app));
        assertEquals(1, stored.size());

        // Setup hands over to compose, with the downloaded file's path as the first attachments
        // extra.
        Intent composeIntent = shadowOf(setup).getNextStartedActivity();
        File attachment = new File(composeIntent.getStringArrayListExtra(MessageCompose.EXTRA_ATTACHMENTS).get(0));
        Activity compose = Robolectric.buildActivity(MessageCompose.class, composeIntent).setup().get();
        ((MessageCompose) compose).getToView().setText("bob@work.example");
        click(compose, "Send");
        // Each sent message is a folder in the outbox holding message.txt and a copy of each
        // attachment; the asserts check the headers, the attachment name and that the copy's bytes
        // equal the downloaded file's.
        File[] sent = MessageCompose.outbox(app).listFiles();
        assertEquals(1, sent.length);
        String message = new String(Files.readAllBytes(new File(sent[0], "message.txt").toPath()), "UTF-8");
        assertTrue(message, message.contains("From: alice@work.example\nTo: bob@work.example\n"));
        assertTrue(message, message.contains("Attachments: q1.txt"));
        assertArrayEquals(Files.readAllBytes(attachment.toPath()), Files.readAllBytes(new File(sent[0], "q1.txt").toPath()));

        // with the one account now kept, mailing composes at once
        menu(detail, R.string.send_email);
        // The same menu item again, now that an account is kept, goes straight to compose with
        // that account's uuid.
        AppTestHelper.waitFor(() -> null != shadowOf(detail).peekNextStartedActivity());
        Intent again = shadowOf(detail).getNextStartedActivity();
        assertEquals(MessageCompose.class.getName(), again.getComponent().getClassName());
        assertEquals(stored.get(0).accountuuid, again.getStringExtra(MessageCompose.EXTRA_ACCOUNT));
    }

    @Test
    public void account_lookup_finds_a_kept_account_or_none() {
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        K9Account account = new K9Account();
        account.accountuuid = "acc-1";
        account.identifier = LoginUserInfo.getInstance().getLoginUserId(app);
        K9AccountRepository.getInstance().insertAccount(account);
        String[] answer = new String[2];
        AccountQueryService.AccountCallback callback = new AccountQueryService.AccountCallback() {
            @Override
            public void onAccountNotFound() {
                answer[1] = "none";
            }

            @Override
            public void onAccountLoaded(K9Account loaded) {
                answer[0] = loaded.accountuuid;
            }
        };
        // The two lookups answer through the shared callback: acc-1 is kept and fills answer[0],
        // acc-2 is not and fills answer[1]; the wait needs both because the answers arrive
        // asynchronously.
        AccountQueryService.getInstance().queryAccount("acc-1", callback);
        AccountQueryService.getInstance().queryAccount("acc-2", callback);
        AppTestHelper.waitFor(() -> null != answer[0] && null != answer[1]);
        assertEquals("acc-1", answer[0]);
        assertNotNull(answer[1]);
    }

    /**
     * Adds an account both to the app's repository (owner, unread count, latest mail id) and to
     * the mail library's preferences; the landing test calls it again for a kept uuid to give that
     * account new counts.
     */
    private static K9Account account(String uuid, String user, int unread, String latest) {
        K9Account account = new K9Account();
        account.accountuuid = uuid;
        account.identifier = user;
        account.unread = unread;
        account.latestemailid = latest;
        K9AccountRepository.getInstance().insertAccount(account);
        com.fsck.k9.Preferences.getPreferences(RuntimeEnvironment.getApplication()).add(new Account(uuid, uuid + "@work.example"));
        return account;
    }

    @Test
    public void direct_entry_lands_by_unread_counts_and_clears_them() {
        StubData server = AppTestHelper.startServer().data();
        server.setDomainSetting("mail_enabled", "true");
        try {
            // the login fetches the domain's settings: the me tab has a mail row
            MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
            String me = LoginUserInfo.getInstance().getLoginUserId(app);
            // the mail library's accounts and their unread mail (no code of the app writes the counts)
            account("acc-1", me, 1, "m-7");
            account("acc-other", "u-someone-else", 5, "m-9");
            Intent message = MainScreen.openMeRow(main, ListItemType.MAIL);
            assertEquals(MessageList.class.getName(), message.getComponent().getClassName());
            MessageReference reference = (MessageReference) message.getSerializableExtra("message_reference");
            assertEquals("acc-1", reference.accountUuid);
            assertEquals("m-7", reference.uid);
            assertEquals(0, K9AccountRepository.getInstance().queryAccount("acc-1").unread);
            assertEquals(5, K9AccountRepository.getInstance().queryAccount("acc-other").unread);

            // Case two: the same single account with 3 unread mails; the row's intent carries the
            // account's uuid in its "account" extra.
            account("acc-1", me, 3, "m-8");
            assertEquals("acc-1", MainScreen.openMeRow(main, ListItemType.MAIL).getStringExtra("account"));

            account("acc-1", me, 3, "m-8");
            account("acc-2", me, 1, "m-2");
            // Case three: two of alice's accounts both have unread mail, so the row opens the
            // accounts screen instead.
            assertEquals(Accounts.class.getName(), MainScreen.openMeRow(main, ListItemType.MAIL).getComponent().getClassName());
        } finally {
            // Turns mail back off on the stub server so later tests don't get the me tab's mail
            // row.
            server.setDomainSetting("mail_enabled", "false");
        }
    }
}

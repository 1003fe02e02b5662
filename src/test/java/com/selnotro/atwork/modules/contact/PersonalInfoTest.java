/*
 * Exercises a contact's profile screen, PersonalInfoActivity. Tests reach it from alice's contacts
 * tab, from an organization's tree or from a group's member grid, and one test builds it directly
 * for an unregistered user. They tap its actions and check the started intents, toasts, the
 * clipboard, the starred-contact cache, writes to the phone contacts and messages stored on the
 * server. The profile loads its data asynchronously, so some helpers repeat a tap until it takes
 * effect: tapUntilStarted for send-message and more for menu entries. Messages sent to another
 * user are checked by polling that user's inbox with a token from ChatTestSupport.
 */
package com.selnotro.atwork.modules.contact;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.selection.SelectedUserCache;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static com.selnotro.atwork.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A contact's profile (PersonalInfoFragment in PersonalInfoActivity), opened from the
 * contacts tab, an organization's tree or a group's info after a login on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

    /**
     * The Robolectric application, used for strings, permission grants, the clipboard and the
     * content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** alice's contacts tab (after her login on the login screen) -> the user's row: the profile. */
    private static PersonalInfoActivity alicesContact(String userId) {
        // The organization name is only what openContactsTab waits for; after that, the user's row
        // is searched in the contacts tab.
        return ContactTestHelper.openProfile(ContactTestHelper.openContactsTab("alice", "alice-pass-1", "North Trading Co."), userId);
    }

    /** The user logs in; the contacts tab's organization row -> the tree -> the rows: the profile. */
    private static PersonalInfoActivity fromTree(String login, String orgName, String... path) {
        // The path names the tree rows to tap in order, units first and the employee last.
        MainActivity main = ContactTestHelper.openContactsTab(login, login + "-pass-1", orgName);
        return ContactTestHelper.openProfile(ContactTestHelper.openTree(main, orgName), path);
    }

    /** Taps until the talk check has run (the first tap may only load the employees). */
    private static Intent tapUntilStarted(PersonalInfoActivity activity, int viewId) {
        // A lambda cannot assign a local variable, so the started intent is kept in a one-slot
        // array.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Each round taps once, then checks up to 50 times for a started activity, with one
            // idle pass of the looper before each check. A round that finds nothing taps again.
            activity.findViewById(viewId).performClick();
            for (int i = 0; i < 50 && null == next[0]; i++) {
                ContactTestHelper.waitFor(() -> true);
                next[0] = shadowOf(activity).getNextStartedActivity();
            }
            return null != next[0];
        });
        return next[0];
    }

    /** The item of the menu shown under the tag "show_more", tapped; false while there is none. */
    private static boolean tapMenuItem(FragmentManager fragments, String title) {
        // A menu that is missing, or added without a view yet, gives null items and therefore a
        // false result.
        DialogFragment menu = (DialogFragment) fragments.findFragmentByTag("show_more");
        ViewGroup items = null == menu || null == menu.getView() ? null : menu.getView().findViewById(R.id.more_menu_items);
        for (int i = 0; null != items && i < items.getChildCount(); i++) {
            if (title.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                return true;
            }
        }
        // A menu without the wanted entry is dismissed, so that the next tap on more opens a fresh
        // menu built from whatever has loaded since.
        if (null != menu && menu.isAdded()) {
            menu.dismiss();
        }
        return false;
    }

    /** Taps the profile's more button until its menu holds the item (the profile loads what it offers), and the item. */
    private static FragmentManager more(PersonalInfoActivity activity, int item) {
        // The menu fragment lives in the child manager of the activity's first fragment, so that
        // manager is returned for later lookups of the same tag.
        FragmentManager fragments = activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        waitFor(() -> {
            // past the button's guard against double taps
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            activity.findViewById(R.id.title_bar_personal_more).performClick();
            ContactTestHelper.waitFor(() -> true);
            // The wait ends only once the entry has actually been tapped; otherwise the menu is
            // dismissed and the next round tries again.
            return tapMenuItem(fragments, activity.getString(item));
        });
        return fragments;
    }

    /**
     * Logs the user in through ChatTestSupport and returns the raw response body of the server's
     * messages poll with since=0. Tests search that text with contains.
     */
    private static String inbox(String username) {
        String token = ChatTestSupport.tokenOf(username, username + "-pass-1");
        return HttpRequester.getInstance().get(UrlConstantManager.getInstance().getApiUrl() + "messages/poll?since=0&access_token=" + token).result;
    }

    /**
     * Opens bob's profile from alice's contacts, checks his name and his single organization tab,
     * uses the mobile row's SMS and copy buttons, then opens a chat.
     */
    @Test
    public void a_colleagues_profile_shows_the_record_its_actions_and_opens_a_chat() {
        PersonalInfoActivity activity = alicesContact("u-bob");
        waitFor(() -> "Bob Li".equals(((TextView) activity.findViewById(R.id.personal_info_account_name)).getText().toString()));
        TabLayout tabs = activity.findViewById(R.id.personal_tabLayout);
        // One tab per organization record. Bob's only record is in North Trading Co., shown in the
        // tab's custom view.
        waitFor(() -> 1 == tabs.getTabCount() && null != tabs.getTabAt(0).getCustomView()
                && "North Trading Co.".equals(((TextView) tabs.getTabAt(0).getCustomView()).getText().toString()));

        // the record's mobile row: SMS and copy
        EmployeeViewPager pager = activity.findViewById(R.id.personal_viewPager);
        View[] mobile = new View[1];
        // The first record page is found by the tag EmployeeViewPager.TAG + 0, and its rows are
        // scanned for the "Mobile" key. Both appear only after loading, hence the wait.
        waitFor(() -> {
            View page = pager.findViewWithTag(EmployeeViewPager.TAG + 0);
            ViewGroup rows = null == page ? null : page.findViewById(R.id.tab_item_layout);
            for (int i = 0; null != rows && i < rows.getChildCount(); i++) {
                TextView key = rows.getChildAt(i).findViewById(R.id.contact_info_key);
                if (null != key && "Mobile".equals(key.getText().toString())) {
                    mobile[0] = rows.getChildAt(i);
                }
            }
            return null != mobile[0];
        });
        // SMS starts an intent with smsto: plus the number, while copy puts the bare number on the
        // clipboard.
        mobile[0].findViewById(R.id.send_sms_to).performClick();
        assertEquals("smsto:13800000002", shadowOf(activity).getNextStartedActivity().getDataString());
        mobile[0].findViewById(R.id.copy).performClick();
        assertEquals("13800000002", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        Intent chat = tapUntilStarted(activity, R.id.tv_sendMessage);
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void talk_refused_without_a_shared_org_or_friendship() {
        // carol meets dave in the South ops group only: its info's member dave
        MainActivity main = MainScreen.open("carol", "carol-pass-1").get();
        // MainScreen.openGroup opens the group chat with this id. Its info screen lists the
        // members in a grid, where dave is found by id.
        ChatDetailActivity chat = MainScreen.openGroup(main, "d-south-ops");
        chat.findViewById(R.id.chat_detail_info).performClick();
        ChatInfoActivity info = Robolectric.buildActivity(ChatInfoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        GridView grid = info.findViewById(R.id.chat_info_user_list);
        int[] dave = {-1};
        waitFor(() -> {
            for (int i = 0; null != grid.getAdapter() && i < grid.getAdapter().getCount(); i++) {
                if (grid.getAdapter().getItem(i) instanceof ShowListItem && "u-dave".equals(((ShowListItem) grid.getAdapter().getItem(i)).getId())) {
                    dave[0] = i;
                }
            }
            return dave[0] >= 0;
        });
        // The click is given the row view built from the adapter at dave's position.
        grid.performItemClick(grid.getAdapter().getView(dave[0], null, grid), dave[0], 0);
        waitFor(() -> null != shadowOf(info).peekNextStartedActivity());
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();

        // The refusal text comes from the domain settings. String.valueOf turns a null tip into
        // "null", so the comparison cannot throw.
        String tip = DomainSettingsManager.getInstance().getCannotTalkTip();
        // the first tap may only say the employees are not loaded yet; the refusal follows
        waitFor(() -> {
            activity.findViewById(R.id.tv_sendMessage).performClick();
            ContactTestHelper.waitFor(() -> true);
            return String.valueOf(tip).equals(ShadowToast.getTextOfLatestToast());
        });
        // No screen may have started, showing the refusal kept the user on the profile.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void star_and_unstar_a_colleague() {
        // The path taps the organization's top row, then Dave Zhang's employee row.
        PersonalInfoActivity activity = fromTree("alice", "South Logistics Ltd.", "South Logistics Ltd.", "Dave Zhang");
        String notLoaded = app.getString(R.string.network_not_avaluable);
        do {
            // a tap before the employees are loaded only says so and loads them
            ShadowToast.reset();
            activity.findViewById(R.id.personal_info_favor).performClick();
            waitFor(() -> SelectedUserCache.getInstance().containsKey("u-dave") || notLoaded.equals(ShadowToast.getTextOfLatestToast()));
        } while (!SelectedUserCache.getInstance().containsKey("u-dave"));
        // Once the id is in the cache, the latest toast must be the add-success text.
        assertEquals(app.getString(R.string.contact_add_success), ShadowToast.getTextOfLatestToast());

        // A second tap on the same button removes the star, which is seen as the id leaving the
        // cache.
        activity.findViewById(R.id.personal_info_favor).performClick();
        waitFor(() -> !SelectedUserCache.getInstance().containsKey("u-dave"));
        assertEquals(app.getString(R.string.contact_remove_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remove_a_friend_then_the_menu_offers_to_add_again() {
        PersonalInfoActivity activity = fromTree("carol", "North Trading Co.", "North Trading Co.", "Alice Chen");
        // more retries until the remove-friend entry is offered, and the confirm dialog then
        // carries out the removal.
        more(activity, R.string.dismiss_to_friend);
        ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_confirm).performClick();
        waitFor(() -> app.getString(R.string.dismiss_friend_success).equals(ShadowToast.getTextOfLatestToast()));

        // After the removal the menu offers add-friend instead, and that entry opens a
        // WebViewActivity.
        more(activity, R.string.add_to_friend);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void send_a_contacts_card_to_a_picked_contact() {
        PersonalInfoActivity activity = alicesContact("u-bob");
        more(activity, R.string.send_my_card);
        waitFor(() -> null != shadowOf(activity).peekNextStartedActivity());
        // The send-card entry starts a transfer screen, which is built by hand from the started
        // intent.
        Activity transfer = Robolectric.buildActivity(TransferMessageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        transfer.findViewById(R.id.tv_transfer_select_contacts).performClick();
        // The picker is started for result. Its result intent is handed back to the transfer
        // screen with receiveResult, because hand-built activities do not deliver results to each
        // other.
        ShadowActivity.IntentForResult pick = shadowOf(transfer).getNextStartedActivityForResult();
        UserSelectActivity picker = Robolectric.buildActivity(UserSelectActivity.class, pick.intent).setup().get();
        ContactTestHelper.pick(picker, "u-carol");
        picker.findViewById(R.id.user_select_confirm).performClick();
        shadowOf(transfer).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // The card reaches carol's inbox as a message containing "BusinessCard". It must carry
        // bob's id and his mobile number.
        waitFor(() -> inbox("carol").contains("BusinessCard"));
        String inbox = inbox("carol");
        assertTrue(inbox, inbox.contains("\"id\":\"u-bob\"") && inbox.contains("13800000002"));
    }

    @Test
    public void invite_a_contact_to_one_of_my_organizations() {
        PersonalInfoActivity activity = alicesContact("u-bob");
        // the profile shows bob's record first (before it, the invite only starts loading it)
        waitFor(() -> 1 == ((TabLayout) activity.findViewById(R.id.personal_tabLayout)).getTabCount());
        // The invite entry opens a second menu under the same tag, listing alice's organizations.
        // Tapping South Logistics Ltd. is retried until that menu has the entry.
        FragmentManager fragments = more(activity, R.string.invite_join_my_org);
        waitFor(() -> tapMenuItem(fragments, "South Logistics Ltd."));
        waitFor(() -> null != shadowOf(activity).peekNextStartedActivity());
        // The invite leads to a chat screen, which is built and set up from the started intent
        // before bob's inbox is polled.
        Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup();

        waitFor(() -> inbox("bob").contains("OrgInviteBody"));
        // The invite names the organization by its code "org-south".
        assertTrue(inbox("bob").contains("org-south"));
    }

    @Test
    public void save_a_contact_to_the_phone_contacts() {
        shadowOf(app).grantPermissions("android.permission.WRITE_CONTACTS", "android.permission.READ_CONTACTS");
        PersonalInfoActivity activity = alicesContact("u-bob");
        // The same more helper picks the entry that saves bob to the phone contacts. The success
        // toast marks the end of the write.
        more(activity, R.string.sync_contact_to_mobile);
        waitFor(() -> app.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast()));
        // the raw contact, its name, its number...
        List<ContentProviderOperation> operations = shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        // The first operation of the batch inserts the raw contact, and the mobile number must
        // appear somewhere in the batch.
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, operations.get(0).getUri());
        assertTrue(operations.toString(), operations.toString().contains("13800000002"));
    }

    /** Nothing in the app opens a profile for an unregistered user (USER_REGISTERED false): the profile is built here. */
    @Test
    public void unregistered_user_gets_an_sms_invitation() {
        // MainScreen.open logs alice in, and the profile is then built from
        // createIntentForUnregistered for a user that has only a name and a phone number.
        MainScreen.open("alice", "alice-pass-1");
        User user = new User();
        user.mName = "Zed";
        user.mPhone = "13900000009";
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class,
                PersonalInfoActivity.createIntentForUnregistered(app, user)).setup().get();
        // The domain settings load asynchronously and supply the download URL for the invitation,
        // so they are waited for before the tap.
        waitFor(() -> null != DomainSettingsManager.getInstance().getDomainSettings());
        activity.findViewById(R.id.tv_sendMessage).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:13900000009", sms.getDataString());
        // The invitation text goes in the sms_body extra and must contain the domain settings'
        // download URL.
        assertTrue(sms.getStringExtra("sms_body").contains(DomainSettingsManager.getInstance().getDomainSettings().getDownloadUrl()));
    }
}

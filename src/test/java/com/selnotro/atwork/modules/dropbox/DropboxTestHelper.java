package com.selnotro.atwork.modules.dropbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fsck.k9.activity.Accounts;
import com.fsck.k9.activity.setup.AccountSetupBasics;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.app.component.AppItemView;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxFileDetailActivity;
import com.selnotro.atwork.modules.dropbox.activity.OrgDropboxActivity;
import com.selnotro.atwork.modules.dropbox.activity.UserDropboxActivity;
import com.selnotro.atwork.modules.file.FileSelectTest;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the login user's dropbox (the me tab's row) or a group's files (the group's chat info),
 * and their files' detail screens, the way a user does.
 */
public class DropboxTestHelper {

    /** Logs alice in on the login screen; her files from the main screen's me tab. */
    static Activity openDropbox() {
        return openDropbox(MainScreen.open("alice", "alice-pass-1").get());
    }

    /** The me tab's dropbox row of the main screen: the login user's files. */
    public static Activity openDropbox(MainActivity main) {
        Intent intent = MainScreen.openMeRow(main, ListItemType.DROPBOX);
        assertEquals(UserDropboxActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(UserDropboxActivity.class, intent).setup().get();
        AppTestHelper.waitFor(() -> !shown(activity).isEmpty());
        return activity;
    }

    /** Logs alice in; the group's chat (contacts tab, group chats) -> chat info -> group files. */
    static Activity openGroupFiles(String discussionId) {
        ChatDetailActivity chat = MainScreen.openGroup(MainScreen.open("alice", "alice-pass-1").get(), discussionId);
        chat.findViewById(R.id.chat_detail_info).performClick();
        Activity info = Robolectric.buildActivity(ChatInfoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        // the group's members show once the group is loaded
        GridView members = info.findViewById(R.id.chat_info_user_list);
        AppTestHelper.waitFor(() -> 0 < members.getAdapter().getCount());
        info.findViewById(R.id.chat_info_group_file_line).performClick();
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(OrgDropboxActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(OrgDropboxActivity.class, intent).setup().get();
        AppTestHelper.waitFor(() -> !shown(activity).isEmpty());
        return activity;
    }

    /** Uploads a file at the top of the phone's storage: the upload button, the picker's phone storage, the file, send. */
    static void upload(Activity dropbox, File file) {
        dropbox.findViewById(R.id.dropbox_upload).performClick();
        Intent pick = shadowOf(dropbox).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(FileSelectActivity.class, pick).setup().get();
        FileSelectTest.pickFromStorage(picker, file.getName());
        picker.findViewById(R.id.title_bar_send).performClick();
        shadowOf(dropbox).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String name = file.getName().substring(0, file.getName().lastIndexOf('.'));
        AppTestHelper.waitFor(() -> indexOf(dropbox, name) >= 0);
    }

    /** The apps tab's e-mail tile -> the mail accounts -> add account: an account with the address. */
    static void addMailAccount(MainActivity main, String address) {
        main.findViewById(R.id.main_tab_app).performClick();
        // a second tap within the double-tap guard's window would be dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppTestHelper.waitFor(() -> null != mailTile(main));
        View tile = mailTile(main);
        tile.performClick();
        if (null == shadowOf(main).peekNextStartedActivity()) {
            // an earlier test's tap, at a later clock, made this one look like a double tap: tap again
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            tile.performClick();
        }
        Activity accounts = Robolectric.buildActivity(Accounts.class, shadowOf(main).getNextStartedActivity()).setup().get();
        find(accounts.getWindow().getDecorView(), "Add account").performClick();
        AccountSetupBasics setup = Robolectric.buildActivity(AccountSetupBasics.class, shadowOf(accounts).getNextStartedActivity()).setup().get();
        setup.getAddressView().setText(address);
        find(setup.getWindow().getDecorView(), "Next").performClick();
        AppTestHelper.idle();
    }

    /** The apps tab's tile of the e-mail app, or null. */
    private static View mailTile(MainActivity main) {
        View tile = find(main.getWindow().getDecorView(), "E-mail");
        while (null != tile && !(tile instanceof AppItemView)) {
            tile = tile.getParent() instanceof View ? (View) tile.getParent() : null;
        }
        return tile;
    }

    /** The view showing the text, or null. */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (null != found) {
                return found;
            }
        }
        return null;
    }

    static ListView list(Activity activity) {
        ListView list = activity.findViewById(R.id.dropbox_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static List<Dropbox> shown(Activity activity) {
        ListView list = activity.findViewById(R.id.dropbox_list);
        List<Dropbox> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((Dropbox) list.getAdapter().getItem(i));
        }
        return items;
    }

    static int indexOf(Activity activity, String name) {
        List<Dropbox> items = shown(activity);
        for (int i = 0; i < items.size(); i++) {
            if (name.equals(items.get(i).mFileName)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row: a folder opens in place, a file's detail screen starts (and is returned). */
    public static Activity tap(Activity dropbox, String name) {
        AppTestHelper.waitFor(() -> indexOf(dropbox, name) >= 0);
        ListView list = list(dropbox);
        int position = indexOf(dropbox, name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppTestHelper.idle();
        Intent next = shadowOf(dropbox).getNextStartedActivity();
        if (null == next) {
            return null;
        }
        assertEquals(DropboxFileDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(DropboxFileDetailActivity.class, next).setup().get();
        AppTestHelper.idle();
        return detail;
    }

    /** Opens the detail screen's "more" menu and taps the item. */
    static void menu(Activity detail, int item) {
        detail.findViewById(R.id.more_function).performClick();
        AppTestHelper.idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("TEXT_POP_DIALOG");
        ViewGroup items = dialog.getView().findViewById(R.id.chat_popup_items);
        String text = detail.getString(item);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (text.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                AppTestHelper.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

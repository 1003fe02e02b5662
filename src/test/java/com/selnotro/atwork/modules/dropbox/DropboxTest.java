/*
 * Exercises alice's dropbox and the Lunch group's files against the server, through
 * DropboxTestHelper's open, tap, menu and upload calls. Local files are written to external
 * storage before upload, and random suffixes keep each upload's name apart from earlier runs. The
 * tests rely on server content already in place: a Reports folder holding q1.txt, and the group's
 * poll file and Board folder with menu.txt. Outcomes are read from the screens and from
 * Robolectric shadows of started activities, toasts, dialogs and popups. They are also read from
 * the server through HttpRequester, poll messages or a DropboxManager listing.
 */
package com.selnotro.atwork.modules.dropbox;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fsck.k9.activity.MessageCompose;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.dropbox.DropboxCallbacks;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.manager.DropboxManager;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.dropbox.activity.DropboxRenameActivity;
import com.selnotro.atwork.modules.dropbox.activity.MoveToDropboxActivity;
import com.selnotro.atwork.modules.file.activity.OfficeViewActivity;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.selnotro.atwork.modules.dropbox.DropboxTestHelper.addMailAccount;
import static com.selnotro.atwork.modules.dropbox.DropboxTestHelper.indexOf;
import static com.selnotro.atwork.modules.dropbox.DropboxTestHelper.menu;
import static com.selnotro.atwork.modules.dropbox.DropboxTestHelper.openDropbox;
import static com.selnotro.atwork.modules.dropbox.DropboxTestHelper.openGroupFiles;
import static com.selnotro.atwork.modules.dropbox.DropboxTestHelper.shown;
import static com.selnotro.atwork.modules.dropbox.DropboxTestHelper.tap;
import static com.selnotro.atwork.modules.dropbox.DropboxTestHelper.text;
import static com.selnotro.atwork.modules.dropbox.DropboxTestHelper.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alice's dropbox on the stand-in server, from the me tab's dropbox row, and the Lunch
 * group's files, from the group's chat info (alice logs in on the login screen).
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    /**
     * Taken once per test instance; string lookups and shadows of started windows go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    private static File local(String name, byte[] content) throws IOException {
        // Writes at the root of external storage, overwriting any file of that name, and returns
        // it for upload.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    private static String unique(String prefix) {
        // Keeps the prefix, a hyphen and the first six hex characters of a random UUID, so "draft"
        // becomes "draft-" plus six characters.
        return prefix + "-" + UUID.randomUUID().toString().substring(0, 6);
    }

    private static void expectToast(int resId) {
        // Waits for any toast, so a caller must reset toasts before the action, or an older toast
        // would be compared.
        AppTestHelper.waitFor(() -> null != ShadowToast.getLatestToast());
        assertEquals(RuntimeEnvironment.getApplication().getString(resId), ShadowToast.getTextOfLatestToast());
        // Resetting afterwards makes the next expectToast wait for a new toast.
        ShadowToast.reset();
    }

    @Test
    public void dropbox_sorted_by_time_or_name_and_filtered_by_type() throws IOException {
        Activity dropbox = openDropbox();
        String older = unique("zeta");
        String newer = unique("alpha");
        // Uploaded one after the other, so "alpha" is the newer file and "zeta" the older.
        upload(dropbox, local(older + ".txt", "z".getBytes()));
        upload(dropbox, local(newer + ".png", png()));

        List<Dropbox> byTime = shown(dropbox);
        // In time order the list begins with a title item for today rather than a file.
        assertTrue(byTime.get(0).mIsTitle);
        assertEquals(app.getString(R.string.today), byTime.get(0).mFileName);
        // Newest first: alpha above zeta, though by name it would sort first anyway.
        assertTrue(indexOf(dropbox, newer) < indexOf(dropbox, older));
        assertTrue(indexOf(dropbox, older) < indexOf(dropbox, "Reports"));
        // Reports sits below the day's uploads, under a title item of its own.
        assertTrue(byTime.get(indexOf(dropbox, "Reports") - 1).mIsTitle);

        // The sort button switches to name order, where no title items appear and the Reports
        // folder comes first.
        dropbox.findViewById(R.id.dropbox_sort).performClick();
        List<Dropbox> byName = shown(dropbox);
        assertEquals("Reports", byName.get(0).mFileName);
        for (int i = 1; i < byName.size(); i++) {
            assertFalse(byName.get(i).mIsTitle);
            // Each pair must either follow a directory or be in case-insensitive name order, so
            // the folders may lead the files.
            assertTrue(byName.get(i - 1).mIsDir || byName.get(i - 1).mFileName.compareToIgnoreCase(byName.get(i).mFileName) <= 0);
        }

        dropbox.findViewById(R.id.dropbox_type).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView types = popup.getContentView().findViewById(R.id.file_type_grid);
        // Position 1 of the type grid selects images, as the label check below confirms.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        AppTestHelper.idle();
        assertFalse(popup.isShowing());
        assertEquals("Images", text(dropbox.getWindow().getDecorView(), R.id.dropbox_type));
        GridView images = dropbox.findViewById(R.id.sorted_image_grid);
        // Filtering shows the image grid by making its parent visible.
        assertEquals(View.VISIBLE, ((View) images.getParent()).getVisibility());
        boolean found = false;
        for (int i = 0; i < images.getAdapter().getCount(); i++) {
            Dropbox image = (Dropbox) images.getAdapter().getItem(i);
            assertEquals("png", image.mExtension);
            // Every item must be a png, and the one uploaded above must be among them.
            found |= newer.equals(image.mFileName);
        }
        assertTrue(found);
    }

    @Test
    public void file_detail_download_open_and_preview() {
        Activity dropbox = openDropbox();
        // Tapping a folder opens it in place and starts no detail screen, so tap gives null; q1 is
        // then found inside Reports.
        assertEquals(null, tap(dropbox, "Reports"));
        Activity detail = tap(dropbox, "q1");
        View root = detail.getWindow().getDecorView();
        assertEquals("q1", text(root, R.id.file_name));
        assertEquals(app.getString(R.string.preview_tip), text(root, R.id.is_support_preview_online));

        detail.findViewById(R.id.download_function).performClick();
        // The download swaps the buttons: open-locally becomes visible and download is hidden.
        AppTestHelper.waitFor(() -> View.VISIBLE == detail.findViewById(R.id.file_transfer_open_local).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.download_function).getVisibility());

        detail.findViewById(R.id.file_transfer_open_local).performClick();
        Intent office = shadowOf(detail).getNextStartedActivity();
        assertEquals(OfficeViewActivity.class.getName(), office.getComponent().getClassName());
        // The office viewer gets the downloaded copy's path, which must hold the server file's
        // exact text.
        String path = office.getStringExtra("DATA_FILE_PATH");
        assertEquals("Quarter one\nSales up\n", new String(read(path), StandardCharsets.UTF_8));

        detail.findViewById(R.id.preview_online).performClick();
        ViewPager pages = detail.findViewById(R.id.preview_image_pager);
        AppTestHelper.waitFor(() -> View.VISIBLE == pages.getVisibility());
        // Online preview of the text file yields a single page.
        assertEquals(1, pages.getAdapter().getCount());
    }

    @Test
    public void send_to_contact_sends_the_file_to_the_picked_chat() {
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        String bob = ChatTestSupport.tokenOf("bob", "bob-pass-1");
        // Bob's message gives alice a session with him, so he can be picked in the transfer list.
        ChatTestSupport.send(bob, ChatTestSupport.text("u-alice", "the report, please"));
        AppTestHelper.waitFor(() -> null != SessionManager.getInstance().findSession("u-bob", null));
        Activity dropbox = openDropbox(main);
        tap(dropbox, "Reports");
        Activity detail = tap(dropbox, "q1");
        detail.findViewById(R.id.send_to_contact_function).performClick();
        // The started intent is built into the transfer screen by hand, since Robolectric records
        // a started activity but does not run it.
        Activity transfer = Robolectric.buildActivity(TransferMessageActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView sessions = transfer.findViewById(R.id.lw_transfer_sessions);
        // The row position is taken from SessionManager's order, so this expects the transfer list
        // to show sessions in that same order.
        int position = SessionManager.getInstance().getSessions().indexOf(SessionManager.getInstance().findSession("u-bob", null));
        sessions.performItemClick(null, position, position);

        // bob gets a file message with the file's name, and its media is the file
        JsonObject[] file = new JsonObject[1];
        AppTestHelper.waitFor(() -> null != (file[0] = received(bob, "q1.txt")));
        // Fetches the message's media with bob's token and compares it with q1's contents.
        String media = HttpRequester.getInstance().get(UrlConstantManager.getInstance().getApiUrl() + "medias/"
                + file[0].get("media_id").getAsString() + "?access_token=" + bob).result;
        assertEquals("Quarter one\nSales up\n", media);
    }

    /** The body of the FILE message named name that reached the token's user, or null. */
    private static JsonObject received(String token, String name) {
        // Polls bob's messages from offset 0 and returns the body of the first FILE message with
        // this name.
        String result = HttpRequester.getInstance().get(String.format(UrlConstantManager.getInstance().getPollMessagesUrl(), token, 0)).result;
        for (JsonElement message : JsonParser.parseString(result).getAsJsonObject().getAsJsonObject("result").getAsJsonArray("messages")) {
            JsonObject body = message.getAsJsonObject().getAsJsonObject("body");
            if ("FILE".equals(message.getAsJsonObject().get("type").getAsString()) && name.equals(body.get("name").getAsString())) {
                return body;
            }
        }
        return null;
    }

    @Test
    public void more_menu_renames_moves_and_deletes() throws IOException {
        Activity dropbox = openDropbox();
        String name = unique("draft");
        upload(dropbox, local(name + ".txt", "first draft".getBytes()));
        Activity detail = tap(dropbox, name);

        menu(detail, R.string.rename);
        // Rename starts a screen for a result, with DropboxRenameActivity's request code.
        ShadowActivity.IntentForResult rename = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(DropboxRenameActivity.REQUEST_RENAME, rename.requestCode);
        Activity renameScreen = Robolectric.buildActivity(DropboxRenameActivity.class, rename.intent).setup().get();
        ((EditText) renameScreen.findViewById(R.id.rename_input)).setText(name + "-final");
        renameScreen.findViewById(R.id.rename_save).performClick();
        AppTestHelper.waitFor(renameScreen::isFinishing);
        // Hands the rename screen's result back to the detail screen by hand, which then shows the
        // new name.
        shadowOf(detail).receiveResult(rename.intent, shadowOf(renameScreen).getResultCode(), shadowOf(renameScreen).getResultIntent());
        assertEquals(name + "-final", text(detail.getWindow().getDecorView(), R.id.file_name));

        menu(detail, R.string.move);
        Intent move = shadowOf(detail).getNextStartedActivity();
        Activity mover = Robolectric.buildActivity(MoveToDropboxActivity.class, move).setup().get();
        ListView folders = mover.findViewById(R.id.folder_select_list);
        AppTestHelper.waitFor(() -> folders.getAdapter().getCount() > 0);
        // The first folder row is opened; the wait on the title confirms it is Reports before the
        // move is confirmed.
        folders.performItemClick(null, 0, 0);
        AppTestHelper.waitFor(() -> "Reports".equals(text(mover.getWindow().getDecorView(), R.id.title_bar_title)));
        mover.findViewById(R.id.folder_select_confirm).performClick();
        AppTestHelper.waitFor(mover::isFinishing);
        // dbx-alice-reports is the Reports folder's id on the server; the renamed file must now be
        // listed there.
        assertTrue(listed("dbx-alice-reports").contains(name + "-final"));

        menu(detail, R.string.delete);
        // Deleting asks for confirmation first; the detail screen finishes once the server has
        // removed the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_confirm).performClick();
        AppTestHelper.waitFor(detail::isFinishing);
        assertFalse(listed("dbx-alice-reports").contains(name + "-final"));
    }

    /** Names in one of alice's folders, as the server has them now. */
    private List<String> listed(String folderId) {
        List<String> names = new ArrayList<>();
        boolean[] done = new boolean[1];
        // The listing arrives through a callback, so the result is collected into names and a
        // flag.
        DropboxManager.getInstance().listFiles(app, "atwork", Dropbox.SourceType.User, LoginUserInfo.getInstance().getLoginUserId(app), folderId, new DropboxCallbacks.DropboxListCallback() {
            @Override
            public void onSuccess(List<Dropbox> dropboxList) {
                for (Dropbox item : dropboxList) {
                    names.add(item.mFileName);
                }
                done[0] = true;
            }

            @Override
            public void onFailure(int errorCode) {
                // Failure also ends the wait, leaving names empty.
                done[0] = true;
            }
        });
        AppTestHelper.waitFor(() -> done[0]);
        return names;
    }

    @Test
    public void file_attributes_dialog() {
        Activity dropbox = openDropbox();
        tap(dropbox, "Reports");
        Activity detail = tap(dropbox, "q1");
        menu(detail, R.string.file_attr);
        // The attributes dialog is a DialogFragment found by the tag file_profile.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("file_profile");
        View view = dialog.getView();
        assertEquals("q1.txt", text(view, R.id.file_name));
        assertEquals("Creator: Alice Chen", text(view, R.id.creator));
        // "Quarter one\nSales up\n" is 11 + 1 + 8 + 1 = 21 bytes.
        assertEquals("Size: 21 B", text(view, R.id.file_size));
        assertEquals("Folder: My files/Reports", text(view, R.id.directory_path));
    }

    @Test
    public void send_by_email_lets_the_user_choose_a_k9_account() {
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        addMailAccount(main, "alice@work.example");
        addMailAccount(main, "alice@home.example");
        // Granting the storage write permission here means no permission request can block sending
        // the file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity dropbox = openDropbox(main);
        tap(dropbox, "Reports");
        Activity detail = tap(dropbox, "q1");

        ShadowToast.reset();
        menu(detail, R.string.send_email);
        // Before any download there is no local copy, so email sending stops with this toast.
        expectToast(R.string.file_not_exist_when_send_email);

        detail.findViewById(R.id.download_function).performClick();
        AppTestHelper.waitFor(() -> View.VISIBLE == detail.findViewById(R.id.file_transfer_open_local).getVisibility());
        menu(detail, R.string.send_email);
        AppTestHelper.waitFor(() -> null != ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("k9account_select"));
        DialogFragment accounts = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("k9account_select");
        ViewGroup rows = accounts.getView().findViewById(R.id.org_switch_layout);
        assertEquals(2, rows.getChildCount());
        assertEquals("alice@home.example", text(rows.getChildAt(0), R.id.org_switch_name));
        // The second row is the work account; the compose intent below must carry that account's
        // id.
        rows.getChildAt(1).performClick();

        Intent compose = shadowOf(detail).getNextStartedActivity();
        assertEquals(MessageCompose.class.getName(), compose.getComponent().getClassName());
        assertEquals("alice@work.example", com.fsck.k9.Preferences.getPreferences(app).getAccount(compose.getStringExtra(MessageCompose.EXTRA_ACCOUNT)).getName());
        // The first attachment is the downloaded local copy of q1.txt.
        assertTrue(compose.getStringArrayListExtra(MessageCompose.EXTRA_ATTACHMENTS).get(0).endsWith("q1.txt"));
    }

    @Test
    public void someone_elses_group_file_may_not_be_renamed_moved_or_deleted_and_a_pdf_cannot_be_previewed() {
        Activity detail = tap(openGroupFiles("d-lunch"), "poll");
        // Clears older toasts so each expectToast below matches the toast from its own menu
        // action.
        ShadowToast.reset();
        menu(detail, R.string.rename);
        expectToast(R.string.no_right_rename_file);
        menu(detail, R.string.move);
        expectToast(R.string.no_right_move_file);
        menu(detail, R.string.delete);
        expectToast(R.string.no_right_delete_file);

        detail.findViewById(R.id.preview_online).performClick();
        // Online preview of this file fails, and the failure is reported by toast.
        expectToast(R.string.file_transform_fail);
    }

    @Test
    public void deleting_in_a_restricted_group_folder_is_refused_by_the_server() {
        Activity groupFiles = openGroupFiles("d-lunch");
        tap(groupFiles, "Board");
        Activity detail = tap(groupFiles, "menu");
        ShadowToast.reset();
        menu(detail, R.string.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_confirm).performClick();
        // The refusal comes from the server after the confirm, and the detail screen stays open.
        expectToast(R.string.no_right_ops_this_folder);
        assertFalse(detail.isFinishing());
    }

    @Test
    public void same_named_files_of_two_dropboxes_download_to_their_own_copies() throws IOException {
        // the Lunch group's Board folder has a menu.txt
        Activity groupFiles = openGroupFiles("d-lunch");
        tap(groupFiles, "Board");
        // The group's menu.txt is downloaded first, so both copies exist at once later.
        String groupCopy = downloaded(tap(groupFiles, "menu"));

        // alice uploads her own menu.txt to her files, removes it from the phone and downloads it
        Activity dropbox = openDropbox();
        File mine = local("menu.txt", "Soup\n".getBytes());
        upload(dropbox, mine);
        // Removing the local file means the copy read back can come only from the download.
        assertTrue(mine.delete());
        String myCopy = downloaded(tap(dropbox, "menu"));

        assertEquals("Soup\n", new String(read(myCopy), StandardCharsets.UTF_8));
        // Each copy keeps its own dropbox's contents, so the two same-named files do not overwrite
        // each other.
        assertEquals("Noodles\nRice\n", new String(read(groupCopy), StandardCharsets.UTF_8));
    }

    /** Downloads the detail screen's file and opens it locally: the path opened. */
    private static String downloaded(Activity detail) {
        detail.findViewById(R.id.download_function).performClick();
        AppTestHelper.waitFor(() -> View.VISIBLE == detail.findViewById(R.id.file_transfer_open_local).getVisibility());
        detail.findViewById(R.id.file_transfer_open_local).performClick();
        // The path is read from the intent that opening locally starts.
        return shadowOf(detail).getNextStartedActivity().getStringExtra("DATA_FILE_PATH");
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Real PNG bytes from a 4 by 4 bitmap, so the uploaded file counts as an image; PNG
        // ignores the quality value.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            // Wrapping the checked exception as an AssertionError fails the test and lets this be
            // called from lambdas.
            throw new AssertionError(e);
        }
    }
}

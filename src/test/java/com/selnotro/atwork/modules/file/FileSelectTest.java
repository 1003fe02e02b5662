/*
 * Robolectric tests of the file picker as the Lunch group chat's more panel starts it: category
 * counts and picking from Documents, browsing phone storage with back navigation and toggled
 * selection, and the nine-file cap with its toast. Before each test setUp writes small files into
 * external storage; the helpers lay out a list, find a row by its text, tap it and read the
 * picker's result after send. pickDocuments and pickFromStorage are public so other tests, such as
 * the dropbox upload helper, drive the picker in the same steps.
 */
package com.selnotro.atwork.modules.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The file picker as a group chat's more panel opens it (alice logged in on the login
 * screen), over files on the phone's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSelectTest {

    private File root;

    @Before
    public void setUp() throws IOException {
        // One video, one audio file and two documents (pdf and txt) give the counts
        // local_file_categories expects: Videos 1, Audio 1, Documents 2.
        root = Environment.getExternalStorageDirectory();
        write(new File(root, "Movies/trip.mp4"));
        write(new File(root, "Music/song.mp3"));
        write(new File(root, "Download/plan.pdf"));
        write(new File(root, "Download/notes.txt"));
    }

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    /**
     * Creates the parent folders first, then writes the file's own name as its contents so every
     * file is non-empty.
     */
    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(file.getName().getBytes());
        }
    }

    /** Main screen -> contacts tab -> group chats -> Lunch -> more -> file: the picker it starts. */
    private static FileSelectActivity open() {
        ChatDetailActivity chat = MainScreen.openGroup(MainScreen.open("alice", "alice-pass-1").get(), "d-lunch");
        chat.findViewById(R.id.chat_input_more).performClick();
        chat.findViewById(R.id.chat_more_file).performClick();
        // The chat starts the picker for a result, so the test builds the picker itself from that
        // recorded intent.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, pick).setup().get();
        AppTestHelper.idle();
        return picker;
    }

    /**
     * Measures and lays the list out at 1080x1920, giving it a size before its rows are built and
     * tapped.
     */
    private static ListView list(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * A row matches when its category title, its storage file name, or the row itself as a
     * TextView shows exactly the text; the first match's position is returned and no match fails
     * the test. Every getView call here builds a fresh row view.
     */
    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.local_file_title);
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.sdcard_file_name);
            TextView own = list.getAdapter().getView(i, null, list) instanceof TextView ? (TextView) list.getAdapter().getView(i, null, list) : null;
            for (TextView view : new TextView[]{title, name, own}) {
                if (null != view && text.equals(view.getText().toString())) {
                    return i;
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Reads the named category row's count label as text, for example "2" for Documents in setUp's
     * files.
     */
    private static String count(ListView list, String category) {
        return ((TextView) list.getAdapter().getView(rowOf(list, category), null, list).findViewById(R.id.local_file_count)).getText().toString();
    }

    private static void click(ListView list, int position) {
        // The position is passed as the item id too, since the tests only need the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppTestHelper.idle();
    }

    /** In the picker: the Documents category, then a tap on each named file (a file on the phone's storage). */
    public static void pickDocuments(Activity picker, String... names) {
        ListView categories = list(picker, R.id.local_file_folder_listview);
        // The counts fill in asynchronously, so the wait for a Documents count other than "0"
        // keeps the tap off an empty list.
        AppTestHelper.waitFor(() -> !"0".equals(count(categories, "Documents")));
        click(categories, rowOf(categories, "Documents"));
        ListView files = list(picker, R.id.sdcard_file_list_view);
        // Waits until the list has at least one row per name before tapping any of them.
        AppTestHelper.waitFor(() -> names.length <= files.getAdapter().getCount());
        for (String name : names) {
            click(files, rowOf(files, name));
        }
    }

    /** In the picker: the phone storage category, then a tap on each name in turn (folders, then files). */
    public static void pickFromStorage(Activity picker, String... names) {
        ListView categories = list(picker, R.id.local_file_folder_listview);
        // Each name is tapped in the same list view, which shows the opened folder's contents
        // after a folder tap.
        click(categories, rowOf(categories, "Phone storage"));
        ListView files = list(picker, R.id.sdcard_file_list_view);
        for (String name : names) {
            click(files, rowOf(files, name));
        }
    }

    private static ArrayList<FileData> sent(Activity activity) {
        activity.findViewById(R.id.title_bar_send).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        // Send sets the picker's result; the picked files come back as a serializable list under
        // the GET_FILE_LIST_FLAG extra.
        return (ArrayList<FileData>) result.getSerializableExtra("GET_FILE_LIST_FLAG");
    }

    @Test
    public void local_file_categories() {
        FileSelectActivity activity = open();
        ListView categories = list(activity, R.id.local_file_folder_listview);
        AppTestHelper.waitFor(() -> "2".equals(count(categories, "Documents")));
        assertEquals("1", count(categories, "Videos"));
        assertEquals("1", count(categories, "Audio"));

        click(categories, rowOf(categories, "Documents"));
        ListView files = list(activity, R.id.sdcard_file_list_view);
        AppTestHelper.waitFor(() -> 2 == files.getAdapter().getCount());
        click(files, rowOf(files, "plan.pdf"));
        // The send button shows picked and maximum counts: one file picked of at most nine.
        assertEquals("Send (1/9)", ((TextView) activity.findViewById(R.id.title_bar_send)).getText().toString());

        ArrayList<FileData> picked = sent(activity);
        assertEquals(1, picked.size());
        assertEquals(FileData.FileType.File_Pdf, picked.get(0).fileType);
        assertTrue(picked.get(0).filePath.endsWith("Download/plan.pdf"));
    }

    @Test
    public void browse_phone_storage_and_select() {
        FileSelectActivity activity = open();
        pickFromStorage(activity, "Download");
        ListView files = list(activity, R.id.sdcard_file_list_view);
        assertEquals("Phone storage/Download", ((TextView) activity.findViewById(R.id.directory_path)).getText().toString());
        click(files, rowOf(files, "notes.txt"));
        click(files, rowOf(files, "plan.pdf"));
        // A second tap on plan.pdf unselects it, leaving only notes.txt, hence "Send (1/9)".
        click(files, rowOf(files, "plan.pdf"));
        assertEquals("Send (1/9)", ((TextView) activity.findViewById(R.id.title_bar_send)).getText().toString());

        // back goes up one folder, then back to the categories
        activity.onBackPressed();
        AppTestHelper.idle();
        assertEquals("Phone storage", ((TextView) activity.findViewById(R.id.directory_path)).getText().toString());
        activity.onBackPressed();
        AppTestHelper.idle();
        assertTrue(null != activity.findViewById(R.id.local_file_folder_listview));

        ArrayList<FileData> picked = sent(activity);
        assertEquals(1, picked.size());
        assertTrue(picked.get(0).filePath.endsWith("Download/notes.txt"));
    }

    @Test
    public void picking_over_the_limit_is_refused_with_a_toast() throws IOException {
        // Ten files f0 to f9 in one folder: the first nine fill the cap and the tenth is refused.
        for (int i = 0; i < 10; i++) {
            write(new File(root, "Many/f" + i + ".txt"));
        }
        FileSelectActivity activity = open();
        pickFromStorage(activity, "Many", "f0.txt", "f1.txt", "f2.txt", "f3.txt", "f4.txt", "f5.txt", "f6.txt", "f7.txt", "f8.txt");
        // Clears earlier toasts so the wait below only sees the toast from the tenth tap.
        ShadowToast.reset();
        ListView files = list(activity, R.id.sdcard_file_list_view);
        click(files, rowOf(files, "f9.txt"));

        AppTestHelper.waitFor(() -> null != ShadowToast.getLatestToast());
        assertEquals("You can pick at most 9 files", ShadowToast.getTextOfLatestToast());
        // The refused tap leaves the selection at nine files.
        assertEquals(9, activity.selectedFileList.size());
    }
}

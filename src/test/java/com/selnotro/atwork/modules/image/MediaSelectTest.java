/*
 * Robolectric tests of the media picker and the image editor it opens. Before each test, two
 * images are seeded into a fake media store: a red one in a Camera folder and a green one in a
 * Screenshots folder. The picker is then opened either from a group chat's album entry or straight
 * from an intent, and the tests check what picking grid cells returns: result codes, extras,
 * toasts and started activities. The editing tests start the editor from the picker, draw on it
 * with touch events, and feed its result back into the picker. The static full-image size limit is
 * shared by all tests, so tearDown puts it back.
 */
package com.selnotro.atwork.modules.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.cordova.plugin.model.ImgSelectedResponseJson;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.image.activity.ImageEditActivity;
import com.selnotro.atwork.modules.image.activity.MediaPreviewActivity;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking media from the phone's albums, editing a picked image: the album of a group chat's
 * more panel (alice logs in on the login screen).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectTest {

    /**
     * The value addImage returns for each seeded image. Tests compare it with the key in the
     * picker's result and with the edited file's path.
     */
    private String red;
    private String green;

    @Before
    public void setUp() throws Exception {
        // The media store has to exist before addImage can put images into it.
        ImageTestSupport.setUpMediaStore();
        red = ImageTestSupport.addImage("Camera", "red.png", Color.RED);
        green = ImageTestSupport.addImage("Screenshots", "green.png", Color.GREEN);
        // Clears earlier toasts so getTextOfLatestToast only sees toasts raised by this test.
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        // Restores the 10 MiB limit (10 × 1024 × 1024 = 10485760 bytes).
        // original_image_over_the_size_limit_is_refused lowers it to 10 bytes, and the static
        // field would otherwise carry that into later tests.
        AppConfig.fullImageSizeLimit = 10L * 1024 * 1024;
        ChatTestSupport.tearDown();
    }

    private static MediaSelectActivity open() {
        return ImageTestSupport.openAlbum(ImageTestSupport.openLunchChat(), 2);
    }

    private MediaSelectActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume. The wait then holds until
        // the grid has laid out two cells, one per seeded image, so pick never runs against an
        // empty grid.
        MediaSelectActivity activity = Robolectric.buildActivity(MediaSelectActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gv_media_select);
        AppTestHelper.waitFor(() -> 2 == grid.getChildCount());
        return activity;
    }

    private static void pick(MediaSelectActivity activity, int position) {
        ImageTestSupport.pick(activity, position);
    }

    @Test
    public void albums_list_each_folder() {
        MediaSelectActivity activity = open();
        activity.findViewById(R.id.select_media_album).performClick();
        // The album chooser opens as a popup window whose content view is the list of folders.
        ListView albums = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Row 2 is the row this test expects to show the Camera folder. That folder holds only the
        // red image, so the grid shrinks to a single cell.
        albums.performItemClick(albums.getAdapter().getView(2, null, albums), 2, 2);
        AppTestHelper.idle();
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.select_media_album)).getText().toString());
        assertEquals(1, ((GridView) activity.findViewById(R.id.gv_media_select)).getAdapter().getCount());
    }

    /** The modes a web page's image plugin asks for (no plugin of the app starts them): the picker built as it would. */
    @Test
    public void images_only_and_edit_modes_return_their_own_codes() {
        // The intent path skips the chat screen, which is where open() gets its login, so the test
        // logs in here itself.
        AppTestHelper.loginAs(RuntimeEnvironment.getApplication(), "alice", "alice-pass-1");
        Intent imagesOnly = MediaSelectActivity.createIntent(RuntimeEnvironment.getApplication()).putExtra("selectImages", true);
        MediaSelectActivity activity = open(imagesOnly);
        // In this grid, position 1 is the red image and position 0 is the green one, as the key
        // assertions below show.
        pick(activity, 1);
        activity.findViewById(R.id.title_bar_common_right_text).performClick();
        assertEquals(288, shadowOf(activity).getResultCode());
        // Images-only mode returns a list of parcelable entries under data_select_imgs.
        List<ImgSelectedResponseJson> images = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("data_select_imgs");
        assertEquals(1, images.size());
        assertEquals(red, images.get(0).key);

        Intent withEdit = MediaSelectActivity.createIntent(RuntimeEnvironment.getApplication()).putExtra("selectImageWithEdit", true);
        activity = open(withEdit);
        pick(activity, 0);
        // confirmSelection is called directly here, where the images-only branch tapped the title
        // bar's right text.
        activity.confirmSelection();
        assertEquals(272, shadowOf(activity).getResultCode());
        // Edit mode returns one parcelable entry rather than a list. Width 60 is the green image's
        // width, matching the 60 × 40 size the editor test checks.
        ImgSelectedResponseJson json = shadowOf(activity).getResultIntent().getParcelableExtra("data_select_imgs");
        assertEquals(green, json.key);
        assertEquals(60, json.imageInfo.width);
    }

    @Test
    public void preview_with_nothing_selected_only_tells_so() {
        MediaSelectActivity activity = open();
        activity.findViewById(R.id.tv_preview).performClick();
        // With nothing picked, the preview button only shows a toast and starts no activity. After
        // one pick, it opens the preview screen.
        assertEquals(activity.getString(R.string.cannot_preview_img), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        pick(activity, 0);
        activity.findViewById(R.id.tv_preview).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
    }

    @Test
    public void original_image_over_the_size_limit_is_refused() {
        // A 10-byte limit is smaller than any seeded PNG, so ticking the original-image box must
        // fail. The toast prints the limit as "10 B".
        AppConfig.fullImageSizeLimit = 10;
        MediaSelectActivity activity = open();
        CheckBox full = activity.findViewById(R.id.cb_send_full_image);
        assertEquals(View.VISIBLE, full.getVisibility());
        pick(activity, 0);
        // Checking the box runs the size check, which unchecks the box again and leaves full mode
        // off.
        full.setChecked(true);
        assertFalse(full.isChecked());
        assertFalse(activity.isFullMode());
        assertEquals(activity.getString(R.string.full_img_size_limit, "10 B"), ShadowToast.getTextOfLatestToast());

        // With the limit back at 10 MiB, the same tick is accepted.
        AppConfig.fullImageSizeLimit = 10L * 1024 * 1024;
        full.setChecked(true);
        assertTrue(activity.isFullMode());
    }

    @Test
    public void doodle_on_a_picked_image_and_send_it() {
        MediaSelectActivity picker = open();
        pick(picker, 0);
        picker.findViewById(R.id.tv_edit).performClick();
        // The editor is started for a result, so the picker can later receive the edited item
        // through receiveResult.
        ShadowActivity.IntentForResult edit = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(ImageEditActivity.class.getName(), edit.intent.getComponent().getClassName());

        Activity editor = doodle(edit.intent);
        editor.findViewById(R.id.tv_send).performClick();
        // Sending saves the drawn image before the editor finishes, so the test waits for
        // finishing rather than asserting at once.
        AppTestHelper.waitFor(editor::isFinishing);

        ShadowActivity shadowEditor = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, shadowEditor.getResultCode());
        MediaItem edited = (MediaItem) shadowEditor.getResultIntent().getSerializableExtra(ImageEditActivity.DATA_EDITED_MEDIA_ITEM);
        // A path different from the green original shows the editor wrote a new file instead of
        // reporting the original.
        assertNotEquals(green, edited.filePath);
        // the doodled copy is saved as a new image of the same size
        Bitmap drawn = BitmapFactory.decodeFile(edited.filePath);
        assertEquals(60, drawn.getWidth());
        assertEquals(40, drawn.getHeight());

        // Hands the editor's result back to the picker by hand. The picker then finishes with its
        // list under GET_IMAGE_LIST_FLAG, and the first entry must be the edited file.
        shadowOf(picker).receiveResult(edit.intent, Activity.RESULT_OK, shadowEditor.getResultIntent());
        List<MediaItem> picked = (List<MediaItem>) shadowOf(picker).getResultIntent().getSerializableExtra("GET_IMAGE_LIST_FLAG");
        assertEquals(edited.filePath, picked.get(0).filePath);
    }

    /** The editor the picker started, with a line drawn across the image. */
    private static Activity doodle(Intent edit) {
        // Waiting for the drawing view's layout width to reach 60, the image width, makes sure the
        // touch coordinates below land on the laid-out image.
        Activity editor = Robolectric.buildActivity(ImageEditActivity.class, edit).setup().get();
        View canvas = editor.findViewById(R.id.v_draw);
        AppTestHelper.waitFor(() -> 60 == canvas.getLayoutParams().width);
        long t = System.currentTimeMillis();
        // A down, move and up sequence draws a horizontal stroke from x 5 to x 55 at y 20, the
        // middle row of the 40-pixel-high image. All three events share the same timestamp.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 20, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 55, 20, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 55, 20, 0));
        return editor;
    }

    @Test
    public void a_doodle_is_sent_when_the_text_tool_was_picked_after_it() {
        MediaSelectActivity picker = open();
        pick(picker, 0);
        picker.findViewById(R.id.tv_edit).performClick();
        Activity editor = doodle(shadowOf(picker).getNextStartedActivityForResult().intent);
        // Choosing the text tool after drawing must not drop the stroke already drawn; the asserts
        // check that a new 60-pixel-wide file is still sent.
        editor.findViewById(R.id.iv_text_input).performClick();
        editor.findViewById(R.id.tv_send).performClick();
        AppTestHelper.waitFor(editor::isFinishing);

        MediaItem edited = (MediaItem) shadowOf(editor).getResultIntent().getSerializableExtra(ImageEditActivity.DATA_EDITED_MEDIA_ITEM);
        assertNotEquals(green, edited.filePath);
        assertEquals(60, BitmapFactory.decodeFile(edited.filePath).getWidth());
    }
}

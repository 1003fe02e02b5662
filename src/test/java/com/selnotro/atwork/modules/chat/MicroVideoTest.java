/*
 * Robolectric tests that drive the chat screen's video recorder dialog with clicks and touch
 * events. Each result is checked in up to three places: the chat list's adapter, the micro-video
 * directory on disk, and bob's inbox on the stub server. setUp grants the camera permission and
 * opens a chat with bob, seeded by a text from u-alice, and ChatTestSupport.tearDown runs after
 * every test. The helpers build on one another: openRecorder shows the dialog, record holds its
 * key for a span of the shadowed clock, and sentVideo reads the adapter. recordOneThenReopen
 * chains them so the history tests start with one saved clip.
 */
package com.selnotro.atwork.modules.chat;

import android.Manifest;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.chat.MicroVideoChatItemView;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.stubserver.MediaEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the chat screen's video entry: a clip recorded in the recorder, or one picked from its
 * history sheet, is uploaded and sent as a micro video message; the recorder's checks (too short,
 * slid away, no camera) and the history's (empty, delete).
 */
@RunWith(RobolectricTestRunner.class)
public class MicroVideoTest {

    /**
     * The chat opened in setUp; every helper and test looks its views up here.
     */
    private ChatDetailActivity mChat;

    @Before
    public void setUp() {
        // The camera is granted before the chat opens so the recorder can start; the no-camera
        // test denies it again before opening the recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The random suffix makes the seeded text differ on every run.
        mChat = ChatTestSupport.openChat("bob", ChatTestSupport.text("u-alice", "a video? " + UUID.randomUUID()));
    }

    @After
    public void tearDown() {
        ChatTestSupport.tearDown();
    }

    private FragmentManager dialogs() {
        // The recorder and history dialogs live in the child fragment manager of the activity's
        // first fragment, so this relies on the chat fragment sitting at index 0.
        return mChat.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
    }

    private Dialog openRecorder() {
        mChat.findViewById(R.id.chat_input_more).performClick();
        mChat.findViewById(R.id.chat_detail_video).performClick();
        // Idling lets the dialog fragment be added before it is looked up by its tag.
        AppTestHelper.idle();
        return ((DialogFragment) dialogs().findFragmentByTag("RECORD_VIDEO_DIALOG")).getDialog();
    }

    private static void touch(View view, int action, float y) {
        // x stays at 10 and only y varies; a negative y such as -50 puts the pointer above the
        // key's top edge, which the tests use as sliding away.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    /** Holds the record key for ms of the recorder's clock. */
    private static void record(Dialog recorder, long ms) {
        View key = recorder.findViewById(R.id.take_micro_video);
        touch(key, MotionEvent.ACTION_DOWN, 10);
        // Only the shadowed clock moves between press and release, so the recorder measures the
        // hold as exactly ms; 2000 is kept and 300 is rejected as too short.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        touch(key, MotionEvent.ACTION_UP, 10);
    }

    private static File[] videos() {
        // The length of this array is the number of clips saved on disk.
        return new File(FileConfigHelper.getInstance().getMicroVideoDir(RuntimeEnvironment.getApplication())).listFiles();
    }

    /** A clip recorded and sent, then the recorder opened again. */
    private Dialog recordOneThenReopen() {
        record(openRecorder(), 2000);
        // The first clip must show as sent before the recorder reopens so that its history holds
        // it.
        AppTestHelper.waitFor(() -> null != sentVideo());
        return openRecorder();
    }

    /** The newest of the login user's sent videos shown in the chat. */
    private MicroVideoChatMessage sentVideo() {
        ListAdapter adapter = ((ListView) mChat.findViewById(R.id.chat_detail_list)).getAdapter();
        // Walking from the last position makes the newest match win when earlier videos were sent.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            if (adapter.getItem(i) instanceof MicroVideoChatMessage && ChatStatus.Sended == ((MicroVideoChatMessage) adapter.getItem(i)).chatStatus
                    && "u-alice".equals(((MicroVideoChatMessage) adapter.getItem(i)).from)) {
                // The matching row must also render as a MicroVideoChatItemView, so the list is
                // checked as well as the data.
                assertTrue(adapter.getView(i, null, null) instanceof MicroVideoChatItemView);
                return (MicroVideoChatMessage) adapter.getItem(i);
            }
        }
        // A null result means nothing is sent yet, which is what the waits poll on.
        return null;
    }

    /** The message as bob's inbox on the server has it. */
    private static JsonObject inBobsInbox(String deliveryId) {
        // Bob's own token is needed to read his inbox.
        String token = ChatTestSupport.tokenOf("bob", "bob-pass-1");
        // since=0 asks for the whole inbox, so an earlier message is still found by its id.
        JsonObject inbox = JsonParser.parseString(HttpRequester.getInstance().get(UrlConstantManager.getInstance().getApiUrl() + "messages/poll?since=0&access_token=" + token).result).getAsJsonObject();
        for (JsonElement item : inbox.getAsJsonObject("result").getAsJsonArray("messages")) {
            if (deliveryId.equals(item.getAsJsonObject().get("id").getAsString())) {
                return item.getAsJsonObject();
            }
        }
        // Null when the server has no message with that delivery id.
        return null;
    }

    @Test
    public void record_a_video_and_send_it() throws Exception {
        Dialog recorder = openRecorder();
        record(recorder, 2000);
        AppTestHelper.waitFor(() -> null != sentVideo());
        // Sending closes the recorder.
        assertFalse(recorder.isShowing());
        MicroVideoChatMessage sent = sentVideo();
        assertEquals(1, videos().length);
        // The single saved file must match, byte for byte, what the stub media server holds under
        // the message's media id.
        assertArrayEquals(Files.readAllBytes(videos()[0].toPath()), MediaEndpoints.media(sent.mediaId));

        JsonObject stored = inBobsInbox(sent.deliveryId);
        assertEquals(MicroVideoChatMessage.TYPE, stored.get("type").getAsString());
        // The stored JSON is turned into a Map so it can be read by the same parser the socket
        // service uses, which checks the round trip of mediaId and size.
        Map<String, Object> item = new Gson().fromJson(stored, Map.class);
        MicroVideoChatMessage received = (MicroVideoChatMessage) ImSocketService.parseChatMessage(MicroVideoChatMessage.TYPE, item);
        assertEquals(sent.mediaId, received.mediaId);
        assertEquals(sent.size, received.size);
    }

    @Test
    public void pick_a_video_from_history_and_send_it() throws Exception {
        Dialog recorder = recordOneThenReopen();
        // The first clip's delivery id lets the wait below tell the newly picked clip's message
        // apart from it.
        String recorded = sentVideo().deliveryId;
        recorder.findViewById(R.id.iv_video_history).performClick();
        AppTestHelper.idle();
        Dialog history = ((DialogFragment) dialogs().findFragmentByTag("TEXT_POP_DIALOG")).getDialog();
        GridView grid = history.findViewById(R.id.gv_video);
        // With one saved clip the history grid reports two cells.
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_video_send).performClick();
        // The wait ends once the newest sent video is a different message than the recorded one.
        AppTestHelper.waitFor(() -> !recorded.equals(sentVideo().deliveryId));
        assertFalse(history.isShowing());
        assertNotNull(inBobsInbox(sentVideo().deliveryId));
    }

    @Test
    public void too_short_or_slid_away_clips_are_dropped_and_no_history_hides_its_key() {
        Dialog recorder = openRecorder();
        // With no saved clip the history key is hidden.
        assertEquals(View.GONE, recorder.findViewById(R.id.iv_video_history).getVisibility());
        record(recorder, 300);
        AppTestHelper.idle();
        assertEquals(mChat.getString(R.string.recording_video_too_short), ShadowToast.getTextOfLatestToast());
        // The too-short clip is not kept on disk.
        assertEquals(0, videos().length);

        View key = recorder.findViewById(R.id.take_micro_video);
        touch(key, MotionEvent.ACTION_DOWN, 10);
        // Moving to y -50 slides above the key, and the tip switches to the release-to-cancel
        // text.
        touch(key, MotionEvent.ACTION_MOVE, -50);
        assertEquals(mChat.getString(R.string.release_cancel), ((TextView) recorder.findViewById(R.id.move_up_tip)).getText().toString());
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        // Releasing while still above the key drops the clip even after 2000 ms; the recorder
        // stays open and nothing is sent.
        touch(key, MotionEvent.ACTION_UP, -50);
        assertEquals(0, videos().length);
        assertTrue(recorder.isShowing());
        assertNull(sentVideo());
    }

    @Test
    public void a_clip_held_after_a_slid_away_one_is_sent() {
        Dialog recorder = openRecorder();
        View key = recorder.findViewById(R.id.take_micro_video);
        // The first gesture is slid away and released above the key, so only the second one below
        // may produce a file.
        touch(key, MotionEvent.ACTION_DOWN, 10);
        touch(key, MotionEvent.ACTION_MOVE, -50);
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        touch(key, MotionEvent.ACTION_UP, -50);

        // pressed again and released without sliding: this clip is kept and sent
        record(recorder, 2000);
        AppTestHelper.waitFor(() -> null != sentVideo());
        // Exactly one file shows that the slid-away clip left nothing behind.
        assertEquals(1, videos().length);
    }

    @Test
    public void history_edit_deletes_videos_until_its_key_goes() throws Exception {
        Dialog recorder = recordOneThenReopen();
        recorder.findViewById(R.id.iv_video_history).performClick();
        AppTestHelper.idle();
        Dialog history = ((DialogFragment) dialogs().findFragmentByTag("TEXT_POP_DIALOG")).getDialog();
        TextView edit = history.findViewById(R.id.tv_edit);
        edit.performClick();
        // Edit mode turns the edit key's text into done.
        assertEquals(mChat.getString(R.string.done), edit.getText().toString());
        GridView grid = history.findViewById(R.id.gv_video);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_video_delete).performClick();
        // Deleting the first cell removes the only saved file, and the grid drops from two cells
        // to one.
        assertEquals(0, videos().length);
        assertEquals(1, grid.getAdapter().getCount());
        history.findViewById(R.id.rl_cancel).performClick();
        AppTestHelper.idle();
        // With no clips left the recorder's history key is hidden again.
        assertEquals(View.GONE, recorder.findViewById(R.id.iv_video_history).getVisibility());
    }

    @Test
    public void without_the_camera_the_recorder_says_so_and_closes() {
        // Denying the camera overrides the grant made in setUp.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Dialog recorder = openRecorder();
        // the tip comes 150 ms after the camera failed
        AppTestHelper.idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        // The latest dialog must be a separate alert, not the recorder itself.
        assertTrue(alert.isShowing() && alert != recorder);
        assertEquals(mChat.getString(R.string.tip_camera_fail_no_auth), ((TextView) alert.findViewById(R.id.atwork_alert_content)).getText().toString());
        alert.findViewById(R.id.atwork_alert_confirm).performClick();
        AppTestHelper.idle();
        assertFalse(alert.isShowing());
        // Confirming the alert also closes the recorder.
        assertFalse(recorder.isShowing());
    }
}

/*
 * Exercises the chat info screen against the server's API. Each test makes its own groups with
 * direct HTTP calls under a user's token, logs in through MainScreen and opens chat info. It then
 * checks both the screen and the server, reading the server through the same API. The helpers
 * server, members and group only call the API, while openUserInfo, openInfo and tapCell drive
 * screens. tearDown deletes every group the three users can list beyond the four seeded ids, so
 * tests share the seeded groups but never each other's. Screens load in the background, so each
 * check polls with await.
 */
package com.selnotro.atwork.modules.chat;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
import com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.contact.ContactTestHelper;
import com.selnotro.atwork.modules.dropbox.DropboxTestHelper;
import com.selnotro.atwork.modules.dropbox.activity.DropboxRWSettingActivity;
import com.selnotro.atwork.modules.dropbox.activity.OrgDropboxActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.dao.BaseMessageDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat info, opened from the chat screen reached from the main screen after a login,
 * against the stand-in server; each test makes its own group by a direct server call.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInfoTest {

    /**
     * Robolectric's application, used to read string resources and as DiscussionManager's context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ChatTestSupport.forgetEarlierTaps();
    }

    /** The groups tests made go again, so other tests see the seeded groups only. */
    @After
    public void tearDown() {
        // The seeded discussion ids; any listed group not among these was made by a test.
        List<String> seeded = Arrays.asList("d-north-team", "d-lunch", "d-south-ops", "d-hikers");
        // Each user's group list is read with that user's own token, so a group is found if any of
        // the three is in it.
        for (String[] user : new String[][]{{"alice", "alice-pass-1"}, {"bob", "bob-pass-1"}, {"carol", "carol-pass-1"}}) {
            String token = ChatTestSupport.tokenOf(user[0], user[1]);
            for (JsonElement group : server(token, "discussions").getAsJsonArray("result")) {
                String id = group.getAsJsonObject().get("discussion_id").getAsString();
                if (!seeded.contains(id)) {
                    // The delete's reply is not read, so a failed delete does not fail the test.
                    HttpRequester.getInstance().delete(UrlConstantManager.getInstance().getApiUrl() + "discussions/" + id + "?access_token=" + token);
                }
            }
        }
        ChatTestSupport.tearDown();
    }

    /** A group of the token's user and the members, made on the server; its id. */
    private static String group(String token, String... members) {
        JsonObject body = new JsonObject();
        body.add("members", ChatTestSupport.ids(members));
        // The new group's id is read from result.discussion_id of the POST reply.
        return ChatTestSupport.post(token, "discussions", body).getAsJsonObject("result").get("discussion_id").getAsString();
    }

    private static JsonObject server(String token, String path) {
        // The token goes after "&" when the path already has a query and after "?" otherwise. For
        // example, "discussions" becomes "discussions?access_token=T". The reply body is parsed as
        // a JSON object.
        String reply = HttpRequester.getInstance().get(UrlConstantManager.getInstance().getApiUrl() + path + (path.contains("?") ? "&" : "?") + "access_token=" + token).result;
        return JsonParser.parseString(reply).getAsJsonObject();
    }

    private static String members(String token, String discussionId) {
        JsonObject reply = server(token, "discussions/" + discussionId);
        // The members array is returned as JSON text so tests can search it for ids with contains.
        // "none" marks a reply without result, which the dismiss test expects for a deleted group.
        return reply.has("result") ? reply.getAsJsonObject("result").getAsJsonArray("members").toString() : "none";
    }

    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.atwork_alert_confirm).performClick();
        // Runs the work the confirm tap posted before the caller checks its effects.
        AppTestHelper.idle();
    }

    /** The peer's message brings the one-to-one chat to the main screen; its row -> the chat -> its info. */
    private static ChatInfoActivity openUserInfo(MainActivity main, String peerToken, String peerId) {
        // The peer writes to the login user's id; the incoming message puts the one-to-one session
        // on the main screen so openSession can find its row.
        ChatTestSupport.send(peerToken, ChatTestSupport.text(LoginUserInfo.getInstance().getLoginUserId(main), "hi"));
        return ChatTestSupport.openInfo(MainScreen.openSession(main, peerId));
    }

    /** Taps the member grid's cell (the add and remove tiles come first). */
    private static void tapCell(ChatInfoActivity info, int position) {
        GridView grid = info.findViewById(R.id.chat_info_user_list);
        // performItemClick needs a view, so one is built from the adapter at that position; the id
        // passed equals the position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void chat_info_of_a_group_shows_its_members_and_info() {
        // bob owns this group and alice opens it, so she is a plain member and the owner area
        // stays hidden.
        String id = group(ChatTestSupport.tokenOf("bob", "bob-pass-1"), "u-alice", "u-carol");
        ChatInfoActivity activity = ChatTestSupport.openGroupInfo(MainScreen.open("alice", "alice-pass-1").get(), id);
        TextView count = activity.findViewById(R.id.chat_info_group_count);
        // Three people: bob as maker plus alice and carol.
        await("group info", () -> "3 people".equals(count.getText().toString()));
        assertTrue(((TextView) activity.findViewById(R.id.chat_info_group_name)).getText().toString().contains("Bob Li"));
        assertEquals("Leave group", ((TextView) activity.findViewById(R.id.exit_group)).getText().toString());
        GridView grid = activity.findViewById(R.id.chat_info_user_list);
        // Four cells are the three members plus the add tile; a non-owner gets no remove tile.
        await("members and the add tile", () -> 4 == grid.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_owner_handle_area).getVisibility());
    }

    @Test
    public void a_one_to_one_chat_becomes_a_group_with_the_picked_user() {
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        ChatInfoActivity activity = openUserInfo(main, ChatTestSupport.tokenOf("bob", "bob-pass-1"), "u-bob");
        GridView grid = activity.findViewById(R.id.chat_info_user_list);
        // In a one-to-one chat the grid holds the add tile and the peer.
        await("peer", () -> 2 == grid.getAdapter().getCount());
        // Cell 0 is the add tile, which starts the user picker.
        tapCell(activity, 0);
        UserSelectActivity picker = ChatTestSupport.started(activity, UserSelectActivity.class);
        ContactTestHelper.pick(picker, "u-carol");
        picker.findViewById(R.id.user_select_confirm).performClick();
        ChatTestSupport.closed(activity, picker);
        // After the picker closes, chat info starts the new group chat; the wait polls for that
        // started intent.
        await("group chat", () -> null != shadowOf(activity).peekNextStartedActivity());
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        String id = chat.getStringExtra(ChatDetailFragment.KEY_IDENTIFIER);
        // Read with carol's token, so the lookup succeeds only if carol is in the new group; the
        // members text becomes the failure message.
        String members = members(ChatTestSupport.tokenOf("carol", "carol-pass-1"), id);
        assertTrue(members, members.contains("u-alice") && members.contains("u-bob") && members.contains("u-carol"));
        assertEquals(SessionType.Discussion, SessionManager.getInstance().findSession(id, null).type);
    }

    @Test
    public void the_owner_adds_and_removes_members_but_not_himself() {
        String alice = ChatTestSupport.tokenOf("alice", "alice-pass-1");
        String id = group(alice, "u-carol", "u-dave");
        ChatInfoActivity activity = ChatTestSupport.openGroupInfo(MainScreen.open("alice", "alice-pass-1").get(), id);
        GridView grid = activity.findViewById(R.id.chat_info_user_list);
        // alice owns a group of herself, carol and dave: the add tile, the remove tile and three
        // members make 5 cells.
        await("members", () -> 5 == grid.getAdapter().getCount());

        tapCell(activity, 0);
        UserSelectActivity picker = ChatTestSupport.started(activity, UserSelectActivity.class);
        ContactTestHelper.pick(picker, "u-bob");
        picker.findViewById(R.id.user_select_confirm).performClick();
        ChatTestSupport.closed(activity, picker);
        await("bob added", () -> members(alice, id).contains("u-bob"));
        // bob's joining makes 6 cells.
        await("grid", () -> 6 == grid.getAdapter().getCount());

        // Cell 1 is the remove tile; the loop below starts at 2 to skip both tiles.
        tapCell(activity, 1);
        View daveRow = null;
        for (int i = 2; i < grid.getAdapter().getCount(); i++) {
            String member = ((ShowListItem) grid.getAdapter().getItem(i)).getId();
            View row = grid.getAdapter().getView(i, null, grid);
            // Each member's row is built afresh: the owner's own remove button is hidden, everyone
            // else's is shown, and the member id is the failure message.
            assertEquals(member, "u-alice".equals(member) ? View.GONE : View.VISIBLE, row.findViewById(R.id.user_remove).getVisibility());
            // Every row is checked before any removal, so dave's row is only remembered here and
            // tapped after the loop.
            daveRow = "u-dave".equals(member) ? row : daveRow;
        }
        daveRow.findViewById(R.id.user_remove).performClick();
        await("dave removed", () -> !members(alice, id).contains("u-dave"));
        await("toast", () -> "Member removed".equals(ShadowToast.getTextOfLatestToast()));
        // the group as DiscussionManager hands it to screens (cache first)
        StringBuilder held = new StringBuilder();
        for (ShowListItem member : DiscussionManager.getInstance().getDiscussion(app, id, false).mMemberContactList) {
            held.append(member.getId()).append(' ');
        }
        // The cached list keeps the original order minus dave, with bob after the first members:
        // "u-alice u-carol u-bob".
        assertEquals("u-alice u-carol u-bob", held.toString().trim());
    }

    @Test
    public void set_top_and_mute_are_saved_on_the_server() {
        String alice = ChatTestSupport.tokenOf("alice", "alice-pass-1");
        String id = group(alice, "u-bob", "u-carol");
        ChatInfoActivity activity = ChatTestSupport.openGroupInfo(MainScreen.open("alice", "alice-pass-1").get(), id);
        await("group", () -> "3 people".equals(((TextView) activity.findViewById(R.id.chat_info_group_count)).getText().toString()));
        WorkplusSwitchCompat top = activity.findViewById(R.id.chat_info_detail_set_top_switcher);
        WorkplusSwitchCompat mute = activity.findViewById(R.id.message_notice_switcher);
        top.performClick();
        // Each switch is waited on until checked before the next tap, so the two taps do not
        // overlap.
        await("on top", top::isChecked);
        mute.performClick();
        await("muted", mute::isChecked);
        // The settings are read once, after both switches show checked.
        String settings = server(alice, "users/u-alice/conversations/settings").toString();
        assertTrue(settings, settings.contains("\"client_id\":\"" + id + "\""));
        // Matched as raw JSON text: on top maps to sticky_enabled true and mute to notify_enabled
        // false, so the server's exact spacing matters.
        assertTrue(settings, settings.contains("\"sticky_enabled\":true") && settings.contains("\"notify_enabled\":false"));

        WorkplusSwitchCompat ownerOnly = activity.findViewById(R.id.sb_can_member_handle);
        ownerOnly.performClick();
        await("owner only", ownerOnly::isChecked);
        // Checking sb_can_member_handle is expected to set only_owner_add on the group's own
        // settings.
        assertTrue(server(alice, "discussions/" + id + "/settings").toString().contains("\"only_owner_add\":true"));
    }

    @Test
    public void the_owner_makes_the_group_files_read_only_and_hands_the_group_on() {
        String alice = ChatTestSupport.tokenOf("alice", "alice-pass-1");
        String id = group(alice, "u-bob", "u-carol");
        // The group's files path is built from AppConfig.DOMAIN_ID and the group id; its settings
        // path is derived by replacing "/files".
        String files = "dropbox/" + AppConfig.DOMAIN_ID + "/Discussion/" + id + "/files";
        JsonObject plan = new JsonObject();
        plan.addProperty("name", "plan");
        plan.addProperty("extension", "txt");
        // The file's content is sent as Base64 of its bytes.
        plan.addProperty("content", Base64.getEncoder().encodeToString("plan".getBytes()));
        ChatTestSupport.post(alice, files, plan);
        ChatInfoActivity activity = ChatTestSupport.openGroupInfo(MainScreen.open("alice", "alice-pass-1").get(), id);
        // The owner area shows once the screen knows alice owns the group, so the owner taps below
        // wait for it.
        await("owner tools", () -> View.VISIBLE == activity.findViewById(R.id.ll_owner_handle_area).getVisibility());

        // the group's files read only, kept by the server
        activity.findViewById(R.id.group_file_setting_layout).performClick();
        CheckBox readOnly = ChatTestSupport.started(activity, DropboxRWSettingActivity.class).findViewById(R.id.dropbox_read_only);
        // Waits for the checkbox to become enabled before tapping it.
        await("the server's permission", readOnly::isEnabled);
        readOnly.performClick();
        // Polls the server's read_only flag rather than the checkbox, so the save itself is
        // checked.
        await("read only", () -> server(alice, files.replace("/files", "/settings")).getAsJsonObject("result").get("read_only").getAsBoolean());

        activity.findViewById(R.id.rl_transfer_owner).performClick();
        DiscussionMemberSelectActivity picker = ChatTestSupport.started(activity, DiscussionMemberSelectActivity.class);
        ChatTestSupport.tapMember(picker, "u-bob");
        picker.findViewById(R.id.group_at_ok).performClick();
        ChatTestSupport.closed(activity, picker);
        await("handed on", () -> "Ownership handed on".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("u-bob", server(alice, "discussions/" + id).getAsJsonObject("result").getAsJsonObject("owner").get("user_id").getAsString());
        // Once bob owns the group, alice's screen hides the owner area.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_owner_handle_area).getVisibility());

        // carol's phone: her group files take no upload, the server refuses hers, a file's screen only shows it
        ChatInfoActivity carols = ChatTestSupport.openGroupInfo(MainScreen.open("carol", "carol-pass-1").get(), id);
        carols.findViewById(R.id.chat_info_group_file_line).performClick();
        OrgDropboxActivity groupFiles = ChatTestSupport.started(carols, OrgDropboxActivity.class);
        await("no upload", () -> View.GONE == groupFiles.findViewById(R.id.dropbox_upload).getVisibility());
        // The file is re-posted with carol's token into the read-only files; the expected status
        // is the one the server returns for that refusal.
        assertEquals(204003, ChatTestSupport.post(ChatTestSupport.tokenOf("carol", "carol-pass-1"), files, plan).get("status").getAsInt());
        // Tapping the file opens its screen, where the bottom action area is expected to be
        // hidden.
        assertEquals(View.GONE, DropboxTestHelper.tap(groupFiles, "plan").findViewById(R.id.file_detail_bottom_layout).getVisibility());
    }

    /** The group's chat screen from the main screen -> the chat info, once loaded. */
    private static ChatInfoActivity openInfo(MainActivity main, String id) {
        ChatInfoActivity info = ChatTestSupport.openGroupInfo(main, id);
        // exit_group becomes visible once the group has loaded, so callers get a ready screen.
        await("group", () -> View.VISIBLE == info.findViewById(R.id.exit_group).getVisibility());
        return info;
    }

    @Test
    public void a_group_gone_while_its_info_is_open_says_so() {
        String bob = ChatTestSupport.tokenOf("bob", "bob-pass-1");
        // Two groups, so the removal case and the dismissal case each have a fresh info screen.
        String[] ids = {group(bob, "u-alice", "u-carol"), group(bob, "u-alice", "u-carol")};
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        openInfo(main, ids[0]);
        // bob removes alice from the first group while her info is open; the open screen is
        // expected to toast the removed message.
        HttpRequester.getInstance().delete(UrlConstantManager.getInstance().getApiUrl() + "discussions/" + ids[0] + "/members/u-alice?access_token=" + bob);
        await("removed", () -> app.getString(R.string.session_invalid_removed).equals(ShadowToast.getTextOfLatestToast()));

        openInfo(main, ids[1]);
        // bob deletes the second group outright; the expected toast is the dismissed message.
        HttpRequester.getInstance().delete(UrlConstantManager.getInstance().getApiUrl() + "discussions/" + ids[1] + "?access_token=" + bob);
        await("dismissed", () -> app.getString(R.string.session_invalid_dismissed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leaving_or_dismissing_a_group_returns_to_the_one_main_screen() {
        // alice leaves bob's group and dismisses her own
        String[] ids = {group(ChatTestSupport.tokenOf("bob", "bob-pass-1"), "u-alice", "u-carol"), group(ChatTestSupport.tokenOf("alice", "alice-pass-1"), "u-bob", "u-carol")};
        ActivityController<MainActivity> main = MainScreen.open("alice", "alice-pass-1");
        for (String id : ids) {
            ChatInfoActivity info = openInfo(main.get(), id);
            // The same exit_group button and confirm dialog serve both cases.
            info.findViewById(R.id.exit_group).performClick();
            confirmDialog();
            await("back to the main screen", () -> null != shadowOf(info).peekNextStartedActivity());
            Intent back = shadowOf(info).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
            int oneMain = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
            // Masking with oneMain checks that both flags are set and ignores any other flags.
            assertEquals(oneMain, back.getFlags() & oneMain);
            assertTrue(info.isFinishing());
            MainActivity shown = main.get();
            // The intent is delivered to the existing main screen; the same instance staying and
            // not finishing shows no second main screen was made.
            main.newIntent(back);
            assertTrue(shown == main.get() && !shown.isFinishing());
        }
        String carol = ChatTestSupport.tokenOf("carol", "carol-pass-1");
        // The first group still exists without alice, and the second is gone, so members gives
        // "none".
        assertFalse(members(carol, ids[0]).contains("u-alice"));
        assertEquals("none", members(carol, ids[1]));
    }

    @Test
    public void a_group_gone_from_the_server_is_deleted_here() {
        String bob = ChatTestSupport.tokenOf("bob", "bob-pass-1");
        String id = group(bob, "u-alice", "u-carol");
        ChatDetailActivity chat = MainScreen.openGroup(MainScreen.open("alice", "alice-pass-1").get(), id);
        // The group is deleted on the server after the chat opened, so the chat info it then opens
        // finds it missing.
        HttpRequester.getInstance().delete(UrlConstantManager.getInstance().getApiUrl() + "discussions/" + id + "?access_token=" + bob);
        chat.findViewById(R.id.chat_detail_info).performClick();
        ChatTestSupport.started(chat, ChatInfoActivity.class);
        await("toast", () -> "This group no longer exists".equals(ShadowToast.getTextOfLatestToast()));
        // The local session is expected to be removed along with the toast.
        assertEquals(null, SessionManager.getInstance().findSession(id, null));
    }

    @Test
    public void history_messages_are_fetched_from_the_server() {
        // bob's own messages to carol, sent from another device, are on the server only
        String bob = ChatTestSupport.tokenOf("bob", "bob-pass-1");
        // send returns each message's id, used below to query the local message store.
        String first = ChatTestSupport.send(bob, ChatTestSupport.text("u-carol", "roaming one"));
        String second = ChatTestSupport.send(bob, ChatTestSupport.text("u-carol", "roaming two"));
        MainActivity main = MainScreen.open("bob", "bob-pass-1").get();
        ChatInfoActivity activity = openUserInfo(main, ChatTestSupport.tokenOf("carol", "carol-pass-1"), "u-carol");
        // Before the fetch, the first message is not stored on this device.
        assertNull(BaseMessageDao.getInstance().queryMessage(first));
        activity.findViewById(R.id.chat_info_detail_romaing_messages).performClick();
        confirmDialog();
        await("fetched", () -> "Messages fetched".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(BaseMessageDao.getInstance().queryMessage(first));
        assertNotNull(BaseMessageDao.getInstance().queryMessage(second));
    }
}

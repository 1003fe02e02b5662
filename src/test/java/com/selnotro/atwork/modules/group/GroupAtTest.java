/*
 * Creates a group of bob, carol and erin through the discussions API with alice's token, then
 * opens its chat in the app to exercise DiscussionMemberSelectActivity from three places: the @
 * picker, the owner-transfer picker of the chat info, and the bing receiver picker. The last test
 * removes bob from the group on the server, then checks that select-all on a reopened receiver
 * picker ticks only the remaining members and a second tap clears them. tearDown deletes the group
 * with the stored token.
 */
package com.selnotro.atwork.modules.group;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.bing.activity.BingComposeActivity;
import com.selnotro.atwork.modules.chat.ChatTestSupport;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.selnotro.atwork.modules.chat.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Rules of a group's member picker (DiscussionMemberSelectActivity), from the group's chat: the
 * @ picker refuses an empty pick, the new owner's picker of its chat info a second one. (An @ pick
 * itself: ChatInputBarTest.at_in_a_group_chat_picks_a_member_into_the_text.)
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAtTest {

    private String mAlice;
    private String mGroup;

    /** The group goes again, so other tests see the seeded groups only. */
    @After
    public void tearDown() {
        // Skipped when the test failed before the group was created.
        if (null != mGroup) {
            HttpRequester.getInstance().delete(UrlConstantManager.getInstance().getApiUrl()
                    + "discussions/" + mGroup + "?access_token=" + mAlice);
        }
        ChatTestSupport.tearDown();
    }

    @Test
    public void the_member_pickers_refuse_an_empty_pick_and_a_second_new_owner() {
        // Chained assignment keeps the token in the field for tearDown and in a local for the
        // calls below.
        String alice = mAlice = ChatTestSupport.tokenOf("alice", "alice-pass-1");
        JsonObject create = new JsonObject();
        create.add("members", ChatTestSupport.ids("u-bob", "u-carol", "u-erin"));
        String group = mGroup = ChatTestSupport.post(alice, "discussions", create).getAsJsonObject("result").get("discussion_id").getAsString();
        ChatDetailActivity chat = MainScreen.openGroup(MainScreen.open("alice", "alice-pass-1").get(), group);

        EditText input = chat.findViewById(R.id.chat_input_text);
        // Typing "@" in a group chat's input starts the member picker.
        input.getText().insert(0, "@");
        DiscussionMemberSelectActivity at = ChatTestSupport.started(chat, DiscussionMemberSelectActivity.class);
        at.findViewById(R.id.group_at_ok).performClick();
        // Confirming with nothing picked shows a toast and keeps the picker open.
        assertEquals(at.getString(R.string.select_user_zero), ShadowToast.getTextOfLatestToast());
        assertFalse(at.isFinishing());

        ChatInfoActivity info = ChatTestSupport.openInfo(chat);
        // The owner tools appear only once the chat info has loaded, so this waits for them.
        await("owner tools", () -> View.VISIBLE == info.findViewById(R.id.ll_owner_handle_area).getVisibility());
        info.findViewById(R.id.rl_transfer_owner).performClick();
        DiscussionMemberSelectActivity owner = ChatTestSupport.started(info, DiscussionMemberSelectActivity.class);
        ChatTestSupport.tapMember(owner, "u-bob");
        ChatTestSupport.tapMember(owner, "u-carol");
        // After bob is picked, carol is refused, since owner transfer takes one member only.
        assertEquals("You can pick at most 1", ShadowToast.getTextOfLatestToast());
        owner.findViewById(R.id.group_at_ok).performClick();
        // Confirming leaves exactly bob in the shared selected-user store.
        assertEquals("u-bob", UserSelectActivity.SelectedUserStore.getSelectedUsers().get(0).getId());
        assertEquals(1, UserSelectActivity.SelectedUserStore.getSelectedUsers().size());
    }

    /** The ids of the picker's ticked rows, in list order. */
    private static String ticked(ListView members) {
        StringBuilder ticked = new StringBuilder();
        // Header rows are skipped, so the index starts at the header count and each item is a
        // member.
        for (int i = members.getHeaderViewsCount(); i < members.getAdapter().getCount(); i++) {
            ShowListItem member = (ShowListItem) members.getAdapter().getItem(i);
            // Each ticked id gets a trailing space, which trim() removes at the end; with none
            // ticked the result is blank.
            ticked.append(member.isSelect() ? member.getId() + " " : "");
        }
        return ticked.toString().trim();
    }

    @Test
    public void select_all_ticks_every_member_then_clears_them_with_a_receiver_gone_from_the_group() {
        String alice = mAlice = ChatTestSupport.tokenOf("alice", "alice-pass-1");
        JsonObject create = new JsonObject();
        create.add("members", ChatTestSupport.ids("u-bob", "u-carol", "u-erin"));
        String group = mGroup = ChatTestSupport.post(alice, "discussions", create).getAsJsonObject("result").get("discussion_id").getAsString();
        ChatDetailActivity chat = MainScreen.openGroup(MainScreen.open("alice", "alice-pass-1").get(), group);
        chat.findViewById(R.id.chat_input_more).performClick();
        chat.findViewById(R.id.chat_detail_bing).performClick();
        BingComposeActivity compose = ChatTestSupport.started(chat, BingComposeActivity.class);

        // bob is picked as the bing's receiver, then leaves the group from his phone
        compose.findViewById(R.id.rl_receiver).performClick();
        DiscussionMemberSelectActivity first = ChatTestSupport.started(compose, DiscussionMemberSelectActivity.class);
        ChatTestSupport.tapMember(first, "u-bob");
        first.findViewById(R.id.group_at_ok).performClick();
        ChatTestSupport.closed(compose, first);
        // bob removes himself with his own token, outside the app, while his earlier pick is still
        // held by the compose screen.
        HttpRequester.getInstance().delete(UrlConstantManager.getInstance().getApiUrl() + "discussions/" + group
                + "/members/u-bob?access_token=" + ChatTestSupport.tokenOf("bob", "bob-pass-1"));

        compose.findViewById(R.id.rl_receiver).performClick();
        DiscussionMemberSelectActivity picker = ChatTestSupport.started(compose, DiscussionMemberSelectActivity.class);
        ListView members = picker.findViewById(R.id.group_at_list_view);
        // Waits for two member rows after the headers, which shows the reopened picker has the
        // list without bob.
        await("members", () -> 2 == members.getAdapter().getCount() - members.getHeaderViewsCount());
        picker.findViewById(R.id.group_at_select_all).performClick();
        // Select-all ticks carol and erin only; bob, the earlier receiver, is gone from the list.
        assertEquals("u-carol u-erin", ticked(members));
        picker.findViewById(R.id.group_at_select_all).performClick();
        // A second tap on select-all unticks every row.
        assertEquals("", ticked(members));
    }
}

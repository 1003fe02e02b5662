package com.selnotro.atwork;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.aboutme.profile.ProfileFragment;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionListActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen a login on the login screen leads to, and the clicks a user makes there.
 */
public class MainScreen {

    /** Logs in on the login screen and opens the main screen it leads to (on its first tab). */
    public static ActivityController<MainActivity> open(String username, String password) {
        MainActivity.resetState();
        Intent next = AppTestHelper.loginWithScreen(username, password);
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Taps the sessions tab's row of the session (once it shows) and opens the chat screen it starts. */
    public static ChatDetailActivity openSession(MainActivity main, String identifier) {
        ListView list = main.findViewById(R.id.chat_list_sessions);
        Predicate<Object> session = item -> item instanceof Session && identifier.equals(((Session) item).identifier);
        AppTestHelper.waitFor(() -> null != row(list, session));
        View row = row(list, session);
        list.performItemClick(row, list.getPositionForView(row), 0);
        return Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The contacts tab's group chats row -> the group list -> the group's chat screen. */
    public static ChatDetailActivity openGroup(MainActivity main, String discussionId) {
        main.findViewById(R.id.main_tab_contact).performClick();
        AppTestHelper.idle();
        ListView contacts = main.findViewById(R.id.contact_list_view);
        String title = main.getString(R.string.title_discussion);
        for (int i = 0; i < contacts.getHeaderViewsCount(); i++) {
            View head = contacts.getAdapter().getView(i, null, contacts);
            if (text(head).contains(title)) {
                head.performClick();
            }
        }
        Activity groups = Robolectric.buildActivity(DiscussionListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = groups.findViewById(R.id.lw_items);
        Predicate<Object> group = item -> item instanceof Discussion && discussionId.equals(((Discussion) item).id);
        AppTestHelper.waitFor(() -> null != row(list, group));
        View row = row(list, group);
        list.performItemClick(row, list.getPositionForView(row), 0);
        return Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
    }

    /** Taps the me tab's row of the type; the intent of the screen it starts. */
    public static Intent openMeRow(MainActivity main, ListItemType type) {
        main.findViewById(R.id.main_tab_me).performClick();
        AppTestHelper.idle();
        ProfileFragment profile = (ProfileFragment) main.currentFragment;
        ListView list = main.findViewById(R.id.me_function_list);
        layout(list);
        for (int i = 0; i < profile.getAboutMeAdapter().getCount(); i++) {
            if (type == profile.getAboutMeAdapter().getFunctionItem(i).itemType) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /** The laid-out row of the list whose item matches, or null. */
    public static View row(ListView list, Predicate<Object> item) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (item.test(list.getItemAtPosition(list.getFirstVisiblePosition() + i))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** The shown text of the view and all views in it. */
    public static String text(View view) {
        if (view instanceof TextView) {
            return View.VISIBLE == view.getVisibility() ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
        }
        return text.toString();
    }
}

package com.selnotro.atwork;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.aboutme.profile.ProfileFragment;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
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

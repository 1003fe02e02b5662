package com.selnotro.atwork.modules.dropbox;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.activity.DropboxFileDetailActivity;
import com.selnotro.atwork.modules.dropbox.activity.UserDropboxActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the login user's dropbox and its files' detail screens the way the app does.
 */
class DropboxTestHelper {

    static Activity openDropbox() {
        Activity activity = Robolectric.buildActivity(UserDropboxActivity.class, UserDropboxActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
        AppTestHelper.waitFor(() -> !shown(activity).isEmpty());
        return activity;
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
    static Activity tap(Activity dropbox, String name) {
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

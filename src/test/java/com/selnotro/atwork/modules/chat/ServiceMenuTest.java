/*
 * A Robolectric test that logs alice in and opens the Help Desk service app from the apps tab,
 * then exercises the menu bar of the chat that opens. Clicking a cell or a menu leads to one of
 * three outcomes: an EVENT message on the stub server, a started WebViewActivity, or a popup of
 * sub-menus. urlOf checks the intent's target and reads its url, and cell finds the app cell in
 * the view tree. MainActivity state is reset after the test.
 */
package com.selnotro.atwork.modules.chat;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.modules.app.component.AppItemView;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.stubserver.ChatEndpoints;
import com.velbevan.db.service.dao.BaseMessageDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A service app's chat, opened from its cell on the apps tab, shows the app's menu bar: a click
 * menu sends its event to the app, a view menu opens its page, a menu with sub-menus pops them
 * up; the keyboard key brings back the input bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceMenuTest {

    private static String urlOf(Intent intent) {
        // Fails unless the intent targets WebViewActivity; the url is read from its serialized
        // control action.
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return ((WebViewControlAction) intent.getSerializableExtra(WebViewActivity.DATA_WEBVIEW_CONTROL_ACTION)).mUrl;
    }

    /**
     * Searches depth first, testing the view itself before its children in order, and returns the
     * first cell whose name matches.
     */
    private static AppItemView cell(View view, String name) {
        if (view instanceof AppItemView && name.equals(((TextView) view.findViewById(R.id.app_name)).getText().toString())) {
            return (AppItemView) view;
        }
        // A view that is not a ViewGroup ends the loop at once and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AppItemView found = cell(((ViewGroup) view).getChildAt(i), name);
            if (null != found) {
                return found;
            }
        }
        // Null while the tab has not yet built the cell, which the wait polls on.
        return null;
    }

    @After
    public void tearDown() {
        MainActivity.resetState();
    }

    @Test
    public void service_app_menu_bar() {
        Application app = RuntimeEnvironment.getApplication();
        // the apps tab's Help Desk cell opens the service app's chat
        MainActivity main = MainScreen.open("alice", "alice-pass-1").get();
        main.findViewById(R.id.main_tab_app).performClick();
        AppTestHelper.waitFor(() -> null != cell(main.getWindow().getDecorView(), "Help Desk"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        cell(main.getWindow().getDecorView(), "Help Desk").performClick();
        // The chat is built from the intent the cell started and is taken through create, start
        // and resume.
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View menuBar = chat.findViewById(R.id.chat_detail_service_menu);
        // The menu bar appears later, so the test waits for it; while it shows, the input bar is
        // hidden.
        AppTestHelper.waitFor(() -> View.VISIBLE == menuBar.getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.chat_detail_input_bar).getVisibility());
        assertEquals("New ticket", ((TextView) chat.findViewById(R.id.service_menu_one)).getText().toString());
        assertEquals(View.GONE, chat.findViewById(R.id.service_menu_one_icon).getVisibility());
        // Menu one shows no icon; menu two, which pops up sub-menus below, shows one.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.service_menu_two_icon).getVisibility());

        // The count taken beforehand lets the wait detect a new message whatever earlier runs left
        // on the server.
        int before = ChatEndpoints.messagesToApp("app-helpdesk").size();
        // a tap within 300 ms of the cell's is taken for a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        chat.findViewById(R.id.service_menu_one).performClick();
        AppTestHelper.waitFor(() -> ChatEndpoints.messagesToApp("app-helpdesk").size() > before);
        List<JsonObject> received = ChatEndpoints.messagesToApp("app-helpdesk");
        // The newest message received is the event just sent.
        JsonObject event = received.get(received.size() - 1);
        assertEquals("EVENT", event.get("type").getAsString());
        assertEquals("NEW_TICKET", event.getAsJsonObject("body").get("event_value").getAsString());
        assertEquals("u-alice", event.get("from").getAsString());
        // the event is stored like any sent message and marked sent; the chat shows no bubble for it
        String id = event.get("id").getAsString();
        AppTestHelper.waitFor(() -> null != BaseMessageDao.getInstance().queryMessage(id)
                && ChatStatus.Sended == BaseMessageDao.getInstance().queryMessage(id).chatStatus);
        // After settling, no row in the chat list may carry the event's delivery id.
        AppTestHelper.settle();
        ListView list = chat.findViewById(R.id.chat_detail_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertNotEquals(id, ((ChatPostMessage) list.getAdapter().getItem(i)).deliveryId);
        }

        chat.findViewById(R.id.service_menu_three).performClick();
        // Menu three opens its page directly.
        assertEquals("https://help.example/status", urlOf(shadowOf(chat).getNextStartedActivity()));

        chat.findViewById(R.id.service_menu_two).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView subMenus = popup.getContentView().findViewById(R.id.service_sub_menu_list);
        // Menu two's popup lists two sub-menus, and the first opens its own page.
        assertEquals(2, subMenus.getAdapter().getCount());
        shadowOf(subMenus).performItemClick(0);
        assertEquals("https://help.example/vpn", urlOf(shadowOf(chat).getNextStartedActivity()));

        chat.findViewById(R.id.service_detail_input_keyboard_service_view).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_detail_input_bar).getVisibility());
        // The keyboard key swaps the bars: the input bar shows and the menu bar hides.
        assertEquals(View.GONE, menuBar.getVisibility());
    }
}

package com.selnotro.atwork.modules.main;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.modules.aboutatwork.activity.FeedbackActivity;
import com.selnotro.atwork.modules.common.notice.NoticeSource;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.main.helper.MainTabHelper;
import com.selnotro.atwork.modules.main.notice.TabNoticeCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A14: the main screen's tab badges (TabNoticeCache) and its floating button pop-up
 * (FabBottomAdapter).
 */
@RunWith(RobolectricTestRunner.class)
public class MainNoticeFabTest {

    private Application app;
    private MainActivity main;

    /** The selected tab is kept across launches: the next test starts on the sessions tab again. */
    @After
    public void tearDown() {
        MainActivity.resetState();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestHelper.loginAs(app, "alice", "alice-pass-1");
        TabNoticeCache.getInstance().clear();
        MainActivity.resetState();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static NoticeSource source(String appId) {
        return new NoticeSource() {
            @Override
            public String getAppId() {
                return appId;
            }

            @Override
            public List<String> getTabIds() {
                return Collections.singletonList(MainTabHelper.TAB_APP);
            }
        };
    }

    /** LocalBroadcastManager delivers on the main looper. */
    private static void update(NoticeSource source, LightNoticeData data) {
        TabNoticeCache.getInstance().updateNotice(source, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void a14_tab_badge_sums_the_apps_notices() {
        TextView badge = main.findViewById(R.id.main_tab_app_notice);
        assertEquals(View.GONE, badge.getVisibility());

        TabNoticeCache.getInstance().registerApp(source("app-notes"));
        TabNoticeCache.getInstance().registerApp(source("app-hr"));
        update(source("app-notes"), LightNoticeData.createNum(3));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        update(source("app-hr"), LightNoticeData.createNum(2));
        assertEquals("5", badge.getText().toString());

        // dots alone show a dot; with numbers the numbers win
        update(source("app-notes"), LightNoticeData.createPoint());
        assertEquals("2", badge.getText().toString());
        update(source("app-hr"), LightNoticeData.createNothing());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("", badge.getText().toString());

        update(source("app-notes"), LightNoticeData.createNothing());
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_session_notice).getVisibility());
    }

    @Test
    public void a14_fab_pop_up_opens_its_entries() {
        RecyclerView list = main.findViewById(R.id.main_fab_bottom_list);
        main.findViewById(R.id.main_fab).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, list.getChildCount());
        // more than three entries: each keeps its own width with 10 dp padding, and the list scrolls
        assertEquals(com.selnotro.atwork.infrastructure.utils.DensityUtil.dip2px(app, 10), list.getChildAt(0).getPaddingLeft());

        View feedback = list.getChildAt(2);
        assertEquals(app.getString(R.string.fab_feedback), ((TextView) feedback.findViewById(R.id.tv_fab_item)).getText().toString());
        feedback.performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, list.getVisibility());

        main.findViewById(R.id.main_fab).performClick();
        list.getChildAt(0).performClick();
        assertEquals(MainTabHelper.TAB_APP, MainTabHelper.getCurrentTabKey());
    }
}

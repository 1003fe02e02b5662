package com.selnotro.atwork.modules.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.modules.aboutatwork.activity.FeedbackActivity;
import com.selnotro.atwork.modules.aboutatwork.activity.IntroFriendsActivity;
import com.selnotro.atwork.modules.common.component.LightNoticeItemView;
import com.selnotro.atwork.modules.main.fab.FabBottomAdapter;
import com.selnotro.atwork.modules.main.helper.MainTabHelper;
import com.selnotro.atwork.modules.main.model.MainFabBottomPopItem;
import com.selnotro.atwork.modules.main.notice.TabNoticeCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.app.fragment.AppFragment;
import com.selnotro.atwork.modules.chat.fragment.ChatListFragment;
import com.selnotro.atwork.infrastructure.utils.locale.LocaleUtil;
import com.selnotro.atwork.manager.SyncManager;
import com.selnotro.atwork.modules.aboutme.profile.ProfileFragment;
import com.selnotro.atwork.modules.bing.activity.BingListActivity;
import com.selnotro.atwork.modules.bing.service.NewBingNoticeFloatPopService;
import com.selnotro.atwork.modules.chat.session.SessionNoticeSource;
import com.selnotro.atwork.modules.contact.fragment.ContactFragment;
import com.selnotro.atwork.modules.main.component.MainTabBar;
import com.selnotro.atwork.modules.qrcode.activity.QrcodeScanActivity;
import com.selnotro.atwork.modules.search.activity.NewSearchActivity;
import com.selnotro.atwork.modules.search.model.NewSearchControlAction;
import com.selnotro.atwork.modules.search.model.SearchContent;
import com.selnotro.atwork.modules.voip.activity.VoipHistoryActivity;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.support.SupportFragment;
import com.velbevan.threadpool.ThreadPoolHolder;

/**
 * The main screen: a tab bar (sessions, contacts, apps, me) over the selected tab's fragment.
 */
public class MainActivity extends AtworkBaseActivity {

    public static final String DATA_RELAUNCH = "DATA_RELAUNCH";

    private static final int[] TAB_IDS = {R.id.main_tab_session, R.id.main_tab_contact, R.id.main_tab_app, R.id.main_tab_me};

    /** The badge of each tab, in the order of TAB_IDS and MainTabHelper.TAB_KEYS. */
    private static final int[] TAB_NOTICE_IDS = {R.id.main_tab_session_notice, R.id.main_tab_contact_notice, R.id.main_tab_app_notice, R.id.main_tab_me_notice};

    /** The tab selected last; kept across relaunches until resetState. */
    private static int sSelectedTab = 0;

    public Fragment currentFragment;

    private MainTabBar mTabBar;

    /**
     * Back to the one main screen: the screens above it close. relaunch: it is made again to apply
     * a changed setting (language, text size).
     */
    public static Intent createIntent(Context context, boolean relaunch) {
        return new Intent(context, MainActivity.class).putExtra(DATA_RELAUNCH, relaunch)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra(DATA_RELAUNCH, false)) {
            recreate();
        }
    }

    /** Forgets the selected tab so the next MainActivity starts on the first one. */
    public static void resetState() {
        sSelectedTab = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyDisplaySettings();
        setContentView(R.layout.activity_main);
        // new messages and notices arrive over this connection while the user is logged in
        ImSocketService.openConnection(this);
        // the new-bing banner's service hears the bings that arrive over it
        if (AppConfig.BING_ENABLED) {
            NewBingNoticeFloatPopService.init();
        }
        mTabBar = findViewById(R.id.main_tab_bar);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(v -> selectTab(index));
        }
        initNotices();
        initFab();
        selectTab(sSelectedTab);
        // the login-time sync (discussions, starred contacts, settings) fetches on the calling thread
        ThreadPoolHolder.getExecutor().execute(() -> SyncManager.getInstance().startSync(getApplicationContext()));
    }

    /**
     * The language and text size chosen in the settings (they take effect when this screen is
     * opened again): the stored language's locale, and a font scale of the stored text size step
     * (12 + 2 * index sp) against the normal 14 sp.
     */
    @SuppressWarnings("deprecation")
    private void applyDisplaySettings() {
        LocaleUtil.setLocale(this, LocaleUtil.getCurrentLocale(this));
        for (Resources resources : new Resources[]{getResources(), getApplicationContext().getResources()}) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.fontScale = (12 + 2 * AgreementSettings.getInstance().getTextSizeIndex(this)) / 14f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTabNoticeReceiver);
        super.onDestroy();
    }

    /** Each tab shows the sum of the notices TabNoticeCache holds under its key. */
    private void initNotices() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mTabNoticeReceiver, new IntentFilter(TabNoticeCache.actionTabRefresh));
        // the sessions tab counts the unread messages stored before this screen opened
        SessionNoticeSource.getInstance().refresh();
        for (String tabKey : MainTabHelper.TAB_KEYS) {
            refreshTabNotice(tabKey);
        }
    }

    private final BroadcastReceiver mTabNoticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTabNotice(intent.getStringExtra(TabNoticeCache.extraTabId));
        }
    };

    private void refreshTabNotice(String tabKey) {
        int index = Arrays.asList(MainTabHelper.TAB_KEYS).indexOf(tabKey);
        if (0 > index) {
            return;
        }
        LightNoticeItemView noticeView = findViewById(TAB_NOTICE_IDS[index]);
        LightNoticeData notice = TabNoticeCache.getInstance().getAggregatedNotice(tabKey);
        noticeView.setNoticeData(notice);
        noticeView.setVisibility(notice.isNothing() ? View.GONE : View.VISIBLE);
    }

    /** The floating button opens a bar of shortcuts over the tab bar; a second tap closes it. */
    private void initFab() {
        List<MainFabBottomPopItem> items = new ArrayList<>();
        items.add(new MainFabBottomPopItem(getString(R.string.fab_apps), R.drawable.fab_apps, MainFabBottomPopItem.MainFabBottomAction.APPS));
        items.add(new MainFabBottomPopItem(getString(R.string.fab_invite_friends), R.drawable.fab_invite, MainFabBottomPopItem.MainFabBottomAction.INVITE_FRIENDS));
        items.add(new MainFabBottomPopItem(getString(R.string.fab_feedback), R.drawable.fab_feedback, MainFabBottomPopItem.MainFabBottomAction.FEEDBACK));
        items.add(new MainFabBottomPopItem(getString(R.string.fab_scan), R.drawable.fab_scan, MainFabBottomPopItem.MainFabBottomAction.SCAN));
        items.add(new MainFabBottomPopItem(getString(R.string.label_voip_meeting_chat_pop), R.drawable.fab_voip, MainFabBottomPopItem.MainFabBottomAction.VOIP_MEETING));
        items.add(new MainFabBottomPopItem(getString(R.string.fab_bing), R.drawable.fab_bing, MainFabBottomPopItem.MainFabBottomAction.BING));
        AgreementSettings.getInstance().setFabItemCount(this, items.size());

        RecyclerView fabList = findViewById(R.id.main_fab_bottom_list);
        fabList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        FabBottomAdapter adapter = new FabBottomAdapter(this);
        adapter.setItems(items);
        adapter.setClickListener(action -> onFabAction(fabList, action));
        fabList.setAdapter(adapter);
        findViewById(R.id.main_fab).setOnClickListener(v -> fabList.setVisibility(View.VISIBLE == fabList.getVisibility() ? View.GONE : View.VISIBLE));
    }

    private void onFabAction(View fabList, MainFabBottomPopItem.MainFabBottomAction action) {
        fabList.setVisibility(View.GONE);
        switch (action) {
            case APPS:
                selectTab(2);
                break;
            case INVITE_FRIENDS:
                startActivity(IntroFriendsActivity.newIntent(this));
                break;
            case FEEDBACK:
                startActivity(FeedbackActivity.newIntent(this));
                break;
            case SCAN:
                startActivity(QrcodeScanActivity.getIntent(this));
                break;
            case VOIP_MEETING:
                startActivity(VoipHistoryActivity.createIntent(this));
                break;
            case BING:
                startActivity(BingListActivity.newIntent(this, false));
                break;
        }
    }

    public MainTabBar getTabBar() {
        return mTabBar;
    }

    private void selectTab(int index) {
        sSelectedTab = index;
        MainTabHelper.setCurrentTabKey(MainTabHelper.TAB_KEYS[index]);
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        Fragment fragment = createTabFragment(index);
        if (null == fragment) {
            return;
        }
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragment).commit();
        if (fragment instanceof SupportFragment) {
            // a tab fragment hears that it is the shown tab once it is added
            getSupportFragmentManager().executePendingTransactions();
            fragment.setUserVisibleHint(true);
        }
    }

    /** The fragment of each tab; a tab whose screen is not in the build yet shows none. */
    private Fragment createTabFragment(int index) {
        if (0 == index) {
            return new ChatListFragment();
        }
        if (1 == index) {
            return new ContactFragment();
        }
        if (2 == index) {
            return new AppFragment();
        }
        if (3 == index) {
            return new ProfileFragment();
        }
        return null;
    }

    /** Opens the search screen over the given kinds of things (the contacts tab's search icon). */
    public void openSearch(SearchContent[] contents) {
        NewSearchControlAction action = new NewSearchControlAction();
        action.setSearchContents(contents);
        startActivity(NewSearchActivity.a(this, action));
    }
}

package com.selnotro.atwork.modules.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.chat.fragment.ChatListFragment;
import com.selnotro.atwork.manager.SyncManager;
import com.selnotro.atwork.modules.main.component.MainTabBar;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.velbevan.threadpool.ThreadPoolHolder;

/**
 * The main screen: a tab bar (sessions, contacts, apps, me) over the selected tab's fragment.
 */
public class MainActivity extends AtworkBaseActivity {

    public static final String DATA_RELAUNCH = "DATA_RELAUNCH";

    private static final int[] TAB_IDS = {R.id.main_tab_session, R.id.main_tab_contact, R.id.main_tab_app, R.id.main_tab_me};

    /** The tab selected last; kept across relaunches until resetState. */
    private static int sSelectedTab = 0;

    public Fragment currentFragment;

    private MainTabBar mTabBar;

    /** relaunch: the screen is opened again to apply a changed setting (language, text size). */
    public static Intent createIntent(Context context, boolean relaunch) {
        return new Intent(context, MainActivity.class).putExtra(DATA_RELAUNCH, relaunch);
    }

    /** Forgets the selected tab so the next MainActivity starts on the first one. */
    public static void resetState() {
        sSelectedTab = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // new messages and notices arrive over this connection while the user is logged in
        ImSocketService.openConnection(this);
        mTabBar = findViewById(R.id.main_tab_bar);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(v -> selectTab(index));
        }
        selectTab(sSelectedTab);
        // the login-time sync (discussions, starred contacts, settings) fetches on the calling thread
        ThreadPoolHolder.getExecutor().execute(() -> SyncManager.getInstance().startSync(getApplicationContext()));
    }

    public MainTabBar getTabBar() {
        return mTabBar;
    }

    private void selectTab(int index) {
        sSelectedTab = index;
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        Fragment fragment = createTabFragment(index);
        if (null == fragment) {
            return;
        }
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragment).commit();
    }

    /** The fragment of each tab; a tab whose screen is not in the build yet shows none. */
    private Fragment createTabFragment(int index) {
        if (0 == index) {
            return new ChatListFragment();
        }
        return null;
    }
}

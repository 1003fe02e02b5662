/*
 * Shows a contact screen: fixed header rows (group chats, service apps, friends, invite, devices),
 * one row per organization and per pending organization application, and a user list served by one
 * of two adapters chosen by a stored view mode (1 selects the simple layout with a letter side
 * bar; any other value selects the classic one). In NO_SELECT mode rows open other screens; in
 * SELECT mode taps toggle selection inside a hosting UserSelectActivity. Several async sources
 * feed the screen: stored orgs, a server org check, an org-applying check, a Loader that fills the
 * shared static user cache, and a contact query used by the simple layout. Each result ends in
 * rebuildList, which redoes all header rows, or in refreshUsers, which rebinds the users. Local
 * broadcasts with three action strings trigger the same reloads from elsewhere in the app.
 */
package com.selnotro.atwork.modules.contact.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.organization.OrganizationApi;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrgApplyingCheckResponseJson;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.broadcast.NetworkBroadcastReceiver;
import com.selnotro.atwork.component.CommonPopSelectWithTitleData;
import com.selnotro.atwork.component.PopSelectWithTitleDialog;
import com.selnotro.atwork.component.TitleItemView;
import com.selnotro.atwork.component.UnreadImageView;
import com.selnotro.atwork.component.listview.HideShowScrollListener;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorks;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.manager.OrgRegistryManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.NetworkUtil;
import com.selnotro.atwork.utils.ViewUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.PreferenceUtil;
import com.selnotro.atwork.manager.AnalyticsManager;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.manager.FriendManager;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.RefreshManager;
import com.selnotro.atwork.modules.app.activity.AppListActivity;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.SessionItemView;
import com.selnotro.atwork.modules.chat.fragment.GuidePageFragment;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.contact.adapter.ClassicContactAdapter;
import com.selnotro.atwork.modules.contact.adapter.SimpleContactAdapter;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.component.ContactHeadView;
import com.selnotro.atwork.modules.contact.component.ContactTitleView;
import com.selnotro.atwork.modules.contact.component.SimpleModeSideBar;
import com.selnotro.atwork.modules.contact.helper.ContactDataHelper;
import com.selnotro.atwork.modules.contact.loader.ContactUserLoader;
import com.selnotro.atwork.modules.contact.selection.SelectedUserCache;
import com.selnotro.atwork.modules.file.loader.AvatarLoader;
import com.selnotro.atwork.modules.friend.activity.MyFriendsActivity;
import com.selnotro.atwork.modules.friend.util.FriendIndexUtil;
import com.selnotro.atwork.modules.group.activity.DiscussionListActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity.SelectAction;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity.SelectMode;
import com.selnotro.atwork.modules.group.selection.UserSelectListener;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.main.helper.StatusBarHelper;
import com.selnotro.atwork.modules.search.model.SearchContent;
import com.selnotro.atwork.tab.manager.TabManager;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.support.SupportFragment;
import com.selnotro.theme.model.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Acts as the loader callback for the user list, as the network listener for the status bar and as
 * the selection listener that the select screen calls back when items are picked or dropped.
 */
public class ContactFragment extends SupportFragment implements LoaderManager.LoaderCallbacks<List<User>>, NetworkBroadcastReceiver.NetworkListener, UserSelectListener {

    private static final String TAG = "a";

    /**
     * Static, so every instance of this fragment shares one cache; onLoadFinishedUsers empties it
     * and refills it with each loader result, and refreshUsers and the onItem callbacks read it.
     */
    private static SelectedUserCache userCache = SelectedUserCache.getInstance();

    /**
     * True only when the select params give a maximum of exactly 1; toggleUserSelect then finishes
     * the host activity on the first tapped user.
     */
    private boolean singleSelect;


    private ClassicContactAdapter classicAdapter;
    private SimpleContactAdapter simpleAdapter;

    /**
     * Null until the first stored-org load succeeds; afterwards replaced wholesale by onOrgsLoaded
     * or by a changed result from checkOrgsUpdate.
     */
    private List<Organization> organizations;


    /**
     * One header view per non-null organization, rebuilt by buildOrgViews and handed to every
     * rebuildList call.
     */
    private List<ContactHeadView> orgHeadViews;
    private View mainTitleBar, commonTitleBar;
    private TextView slideToast, mainTitleText, commonTitleText;
    /**
     * Without fragment arguments both flags stay false, so updateTitleBarVisibility hides the main
     * bar and leaves the common bar at its layout default.
     */
    private boolean showMainTitleBar, showCommonTitleBar;
    private UnreadImageView unreadIcon;
    private View mVFakeStatusBar;
    private ListView contactListView;
    private SimpleModeSideBar sideBar;
    private ImageView searchIcon, backIcon;
    //列表headview
    private ContactHeadView fileTransferHead;
    private ContactHeadView groupChatHead;
    private ContactHeadView serviceAppHead;
    private ContactHeadView friendHead;
    private ContactHeadView newFriendHead;

    private ContactHeadView inviteHead;


    // header item
    private View deviceTitle, avatarTitle, blankTitleTop, blankTitleBottom, orgTitle, latestSessionsTitle;
    private TitleItemView moreSessionsItem;
    private List<Session> sessions = new ArrayList<>();
    /**
     * Last answer of the org-applying check, kept so loadNewFriendApplies can tell whether a new
     * answer differs before rebuilding the list.
     */
    private List<OrgApplyingCheckResponseJson.OrgApplyingInfo> applyingChecks = new ArrayList<>();
    private List<SessionItemView> sessionViews = new ArrayList<>();
    /**
     * Header views built one per applying entry; addOrgHeaders adds them only in NO_SELECT mode
     * with org applying enabled.
     */
    private List<ContactHeadView> newFriendViews = new ArrayList<>();

    /**
     * Org and applying views currently added as list headers; removeAllHeaderViews removes them
     * and the style methods resize them, so it must be cleared only after the removal step.
     */
    private List<ContactHeadView> headerViews = new ArrayList<>();

    private int moreSessionClicks = 0;

    /**
     * Dispatches the three actions registered in registerBroadcast: a contact change reruns the
     * loader, an org refresh rereads stored orgs, and a friend-apply refresh sets the unread badge
     * to the number of stored applies.
     */
    private BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("CONTACT_DATA_CHANGED".equals(intent.getAction())) {
                restartLoader();
            } else if ("REFRESH_ORGANIZATION".equals(intent.getAction())) {
                loadOrgs();
            } else if("ACTION_REFRESH_NEW_FRIEND_APPLIES".equals(intent.getAction())) {
                newFriendHead.setUnreadNum(AgreementSettings.getInstance().getNewFriendApplies(AtworkApplication.baseContext).size());
            }
        }
    };

    private SelectMode selectMode;

    private SelectAction selectAction;

    private List<ShowListItem> preselectedItems;

    private UserSelectControlAction selectControlAction;

    /**
     * Whether the file-transfer row, which stands for the logged-in user, is checked;
     * onCurrentUserClick passes it to the user before toggling.
     */
    private boolean headSelected;

    private SelectToHandleAction selectHandler;

    /**
     * Set in setUserVisibleHint; loadNewFriendApplies and loadOrganizations return at once while
     * it is false, so both server checks wait until the tab is shown.
     */
    private boolean userVisible = false;
    private StatusBarHelper statusBarHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so fields such as organizations and
        // the applying views outlive the view; onViewCreated clears newFriendViews for that
        // reason.
        setRetainInstance(true);

        // Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
        // life of the fragment, including while its view is gone.
        registerBroadcast();

        if (getArguments() != null) {
            selectControlAction = getArguments().getParcelable("DATA_USER_SELECT_PARAMS");
            if (selectControlAction != null) {
                selectMode = selectControlAction.getSelectMode();
                selectAction = selectControlAction.getSelectAction();
                preselectedItems = selectControlAction.getSelectedContacts();
                selectHandler = selectControlAction.getSelectToHandleAction();
                // Example: max 1 gives single select; max 0 or 9 does not.
                singleSelect = 1 == selectControlAction.getMax();
            }
            showMainTitleBar = getArguments().getBoolean("SHOW_MAIN_TITLE_BAR", true);
            showCommonTitleBar = getArguments().getBoolean("SHOW_COMMON_TITLE_BAR", false);
        }

        // Missing or incomplete select params fall back to the browse mode, so every NO_SELECT
        // check below treats this fragment as a plain contact tab.
        if (selectMode == null) {
            selectMode = SelectMode.NO_SELECT;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title bars, adapters and list used from here on are created in initViews, which must
        // already have run.
        updateTitleBarVisibility();

        // Drops applying views left over from an earlier view of this retained instance so they
        // are not added to the new list.
        newFriendViews.clear();
        loadOrgs();
        classicAdapter.setShowSections(false);
        classicAdapter.setShowAvatar(true);
        classicAdapter.setSingleSelect(singleSelect);

        // Picks the adapter for the current stored mode; resetAdapter repeats the same choice
        // after each header rebuild.
        if(isSimpleMode()) {
            contactListView.setAdapter(simpleAdapter);
        } else {
            contactListView.setAdapter(classicAdapter);
        }
        registerListener();
        statusBarHelper.attachActivity(mActivity);

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateTitles();

        // With no orgs yet the stored list is read first, and its callback runs the server check
        // itself; otherwise only the server check runs.
        if (CollectionUtils.isEmpty(organizations)) {
            loadOrgs();
        } else {
            loadOrganizations();
        }
        loadNewFriendApplies();
        restartLoader();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds cached users, refreshes them from the server when contact sync is on, then asks
        // whether contacts changed.
        refreshUsers();
        fetchUsersIfEnabled();

        refreshOnResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        unregisterBroadcast();
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void refreshOnResume() {
        // The helper reports a Boolean; on true the friend and discussion caches are dropped and
        // the simple-mode list is queried again.
        ContactDataHelper.INSTANCE.checkContactsChanged((changed) -> clearCachesAndReload(changed));
    }

    private void clearCachesAndReload(Boolean granted) {
        if(granted) {
            FriendManager.getInstance().clear();
            DiscussionManager.getInstance().clear();
            loadUsers();
        }
    }

    /**
     * The common bar is only considered when the main bar is hidden; with the main bar shown, the
     * common bar keeps its layout visibility.
     */
    private void updateTitleBarVisibility() {
        if (showMainTitleBar) {
            mainTitleBar.setVisibility(View.VISIBLE);
        } else {
            mainTitleBar.setVisibility(View.GONE);
            if (showCommonTitleBar) {
                commonTitleBar.setVisibility(View.VISIBLE);
            } else {
                commonTitleBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The letter side bar belongs only to the simple layout, whose adapter provides the section
     * positions it jumps to.
     */
    private void updateSideBarVisibility() {
        if(isSimpleMode()) {
            sideBar.setVisibility(View.VISIBLE);
        } else {
            sideBar.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the views and builds every header view once; none is added to the list here, that
     * happens in rebuildList.
     */
    @Override
    protected void initViews(View rootView) {
        mainTitleBar = rootView.findViewById(R.id.contact_main_title_bar);
        mainTitleText = ((TextView) mainTitleBar.findViewById(R.id.title_bar_main_title));
        mVFakeStatusBar = mainTitleBar.findViewById(R.id.v_fake_statusbar);
        unreadIcon = ((UnreadImageView) mainTitleBar.findViewById(R.id.unread_imageview));
        searchIcon = ((ImageView) mainTitleBar.findViewById(R.id.iv_search));
        statusBarHelper = new StatusBarHelper(mainTitleBar);
        commonTitleBar = rootView.findViewById(R.id.contact_common_title_bar);
        backIcon = (ImageView) commonTitleBar.findViewById(R.id.title_bar_common_back);
        commonTitleText = ((TextView) commonTitleBar.findViewById(R.id.title_bar_common_title));

        contactListView = (ListView) rootView.findViewById(R.id.contact_list_view);
        sideBar = (SimpleModeSideBar) rootView.findViewById(R.id.sidebar);
        slideToast = (TextView) rootView.findViewById(R.id.tv_slide_toast);
        sideBar.setTextView(slideToast);
        // Both adapters get the select flag at construction, so they render check marks in SELECT
        // mode only.
        classicAdapter = new ClassicContactAdapter(getActivity(), isSelectMode());
        simpleAdapter = new SimpleContactAdapter(getActivity(), isSelectMode());

        deviceTitle = new ContactTitleView(getActivity(), R.string.device);
        avatarTitle = new ContactTitleView(getActivity(), R.string.avatar_contact);
        // A title resource of -1 produces a blank spacer row; blankTitleTop and blankTitleBottom
        // are used that way.
        blankTitleTop = new ContactTitleView(getActivity(), -1);
        orgTitle = new ContactTitleView(getActivity(), R.string.contact_org_title);
        blankTitleBottom = new ContactTitleView(getActivity(), -1);
        latestSessionsTitle = new ContactTitleView(getActivity(), R.string.latest_sessions);
        moreSessionsItem = new TitleItemView(getActivity());
        moreSessionsItem.setTitle(getResources().getString(R.string.more_chat_session));
        moreSessionsItem.hideDivider();

        fileTransferHead = ContactHeadView.createWithIcon(getActivity(), R.mipmap.icon_file_transfer, getResources().getString(R.string.file_transfer));
        groupChatHead = ContactHeadView.createWithIcon(getActivity(), R.mipmap.icon_group_chat,  getResources().getString(R.string.title_discussion));
        serviceAppHead = ContactHeadView.createWithIcon(getActivity(), R.mipmap.icon_service_app, getResources().getString(R.string.my_service_app));

        inviteHead = ContactHeadView.createWithIcon(getContext(), R.mipmap.icon_contact_invite, getString(R.string.contacts_invite));

        friendHead = ContactHeadView.createWithIcon(getContext(), R.mipmap.icon_my_friend, getString(R.string.workplus_friends));
        newFriendHead = ContactHeadView.createWithIcon(getContext(), R.mipmap.icon_my_friend, getString(R.string.new_friend_in_btn));

        // The title-bar icon serves as the mode switch; registerListener wires it to the switch
        // dialog in NO_SELECT mode only.
        unreadIcon.setIcon(R.mipmap.icon_switch_common);
        unreadIcon.setVisibility(View.VISIBLE);

        // In SELECT mode the file-transfer row shows a check box and starts checked when the
        // logged-in user is among the preselected items.
        if (isSelectMode()) {
            fileTransferHead.showSelectView();
            selectFileTransferIfNeeded();
        }

        contactListView.setDivider(null);
    }

    /**
     * Stops at the first preselected item that is the logged-in user; an empty or null
     * preselection leaves the row unchecked.
     */
    private void selectFileTransferIfNeeded() {
        if (!CollectionUtils.isEmpty(preselectedItems)) {
            for (ShowListItem item : preselectedItems) {
                if (AvatarLoader.INSTANCE.isLoginUser(item)) {
                    setHeadSelected(true);
                    break;
                }
            }
        }
    }


    @Override
    protected View getStatusBarView() {
        return mVFakeStatusBar;
    }


    /**
     * Drops the rows that depend on domain flags and the applying views, then rereads stored orgs
     * so the list is rebuilt under the new settings.
     */
    @Override
    public void onDomainSettingChange(){
        newFriendViews.clear();
        contactListView.removeHeaderView(friendHead);
        contactListView.removeHeaderView(newFriendHead);
        contactListView.removeHeaderView(inviteHead);
        loadOrgs();
    }

    @Override
    public void onOrgSettingChange(){
        // Rebuilds with the current org views; filterVisibleOrgs re-reads the registry, so hidden
        // or shown orgs change without reloading.
        rebuildList(orgHeadViews);
    }

    public void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataChangedReceiver);
    }

    /**
     * The filter carries the same three action strings that dataChangedReceiver compares against;
     * a new action needs adding in both places.
     */
    public void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter("CONTACT_DATA_CHANGED");
        intentFilter.addAction("REFRESH_ORGANIZATION");
        intentFilter.addAction("ACTION_REFRESH_NEW_FRIEND_APPLIES");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataChangedReceiver, intentFilter);
    }

    /**
     * Lets any component make live instances rerun their user loader through the receiver.
     */
    public static void sendDataChangedBroadcast(Context context) {
        Intent intent = new Intent("CONTACT_DATA_CHANGED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendOrgRefreshBroadcast(Context context) {
        Intent intent = new Intent("REFRESH_ORGANIZATION");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Can run before the view exists, hence the null check on statusBarHelper; the loads below
     * also rely on userVisible being set first.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(statusBarHelper != null){
            statusBarHelper.setNetworkAvailable(NetworkUtil.isNetworkAvailable(AtworkApplication.baseContext));
        }
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            AnalyticsManager.getInstance().onEvent(getActivity(), "CONTACT_FRAGMENT_SET_USER_VISIBLE_HINT");
            // Same split as onStart: stored orgs when none are held, otherwise only the server
            // check.
            if (CollectionUtils.isEmpty(organizations)) {
                loadOrgs();
            } else {
                loadOrganizations();
            }
            KeyboardUtils.setSoftInputVisible(mActivity, false);
            updateTabBar();
            loadNewFriendApplies();

            // Asks for a refresh with zero delay each time the tab becomes visible.
            RefreshManager.getInstance().scheduleRefresh(mActivity, 0L);

            fetchUsersIfEnabled();
            refreshOnResume();
            showGuideIfNeeded();

        }
    }


    /**
     * Does nothing when contact sync is off; otherwise the cache fetch ends by redrawing the
     * active adapter.
     */
    private void fetchUsersIfEnabled(){
        if(!DomainSettingsManager.getInstance().isContactSyncEnabled()){
            return;
        }
        userCache.fetchUsers(mActivity, (users) -> refreshAdapterOnLoad(users));
    }

    /**
     * Only redraws whichever adapter is active; the adapters read the shared users themselves.
     */
    private void refreshAdapterOnLoad(List<String> onlineIds){
        notifyAdapters();
    }

    /**
     * Notifies only the adapter for the current mode; null checks cover calls made before
     * initViews.
     */
    private void notifyAdapters(){
        if(isSimpleMode()) {
            if(simpleAdapter != null) {
                simpleAdapter.notifyDataSetChanged();
            }
        }else{
            if(classicAdapter != null) {
                classicAdapter.notifyDataSetChanged();
            }
        }


    }

    /**
     * Runs only while visible and in NO_SELECT mode. The list is rebuilt when the answer differs
     * in size, holds entries not cached, or no longer matches the number of views. Example: cache
     * [A, B], answer [A, B], but newFriendViews emptied by onViewCreated, so 2 != 0 forces a
     * rebuild.
     */
    public void loadNewFriendApplies() {
        if(!userVisible || !SelectMode.NO_SELECT.equals(selectMode)){
            return;
        }
        OrganizationApi.getInstance().checkOrgApplying(getActivity(), new OrganizationApi.OnOrgApplyingCheckListener() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleOrgError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(List<OrgApplyingCheckResponseJson.OrgApplyingInfo> respJsons) {
                if(applyingChecks.size() != respJsons.size() ||
                        !applyingChecks.containsAll(respJsons) ||
                        respJsons.size() != newFriendViews.size()) {

                    applyingChecks.clear();
                    applyingChecks.addAll(respJsons);

                    newFriendViews.clear();
                    // With org applying disabled the cache is still updated and the views stay
                    // empty, but no rebuild happens here.
                    if(!DomainSettingsManager.getInstance().isOrgApplyEnabled()){
                        return;
                    }
                    // newFriendViews is empty at this point, so this rebuild drops the old
                    // applying rows; the second rebuild below adds the fresh ones.
                    rebuildList(orgHeadViews);
                    for(OrgApplyingCheckResponseJson.OrgApplyingInfo respJson : respJsons) {
                        ContactHeadView contactHead = ContactHeadView.createForApplying(mActivity,  respJson);
                        newFriendViews.add(contactHead);
                    }

                    rebuildList(orgHeadViews);
                }
            }
        });
    }

    /**
     * Same guards as loadNewFriendApplies; sends the held orgs to the server check and rebuilds
     * the org rows only when it reports a change.
     */
    public void loadOrganizations() {
        if(!userVisible || !SelectMode.NO_SELECT.equals(selectMode)){
            return;
        }
        OrganizationManager.getInstance().checkOrgsUpdate(getActivity(), organizations, new OrganizationManager.OnOrgCheckListener() {
            @Override
            public void onResult(OrganizationManager.OrgCheckResult organizationResult) {
                if (organizationResult.changed) {
                    organizations = organizationResult.organizations;
                    buildOrgViews();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleOrgError(errorCode, errorMsg);
            }

        });
    }

    /**
     * Reattaches the mode's adapter after headers were changed with the adapter detached, so the
     * list wraps it together with the new header set.
     */
    private void resetAdapter(){
        if(isSimpleMode()) {
            if(simpleAdapter != null) {
                contactListView.setAdapter(simpleAdapter);
                simpleAdapter.notifyDataSetChanged();
            }
        } else {
            if(classicAdapter != null) {
                contactListView.setAdapter(classicAdapter);
                classicAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Async query of the simple-layout items; results land in onUsersLoaded.
     */
    private void loadUsers() {
        ContactDataHelper.INSTANCE.queryContacts((list) -> onUsersLoaded(list));

    }

    /**
     * In SELECT but not transfer mode only User and Employee items are kept, and only when the
     * stored flag is not "true"; when it is "true" the list is left empty. In other modes all
     * items pass. Selection state, side-bar letters and visibility follow.
     */
    private void onUsersLoaded(List<ShowListItem> users) {
        List<ShowListItem> filteredList = new ArrayList<>();
        if(shouldFilterEmployees()) {
            // A missing preference yields the empty default, which does not equal "true", so
            // filtering proceeds.
            String hiddenEmployee = PreferenceUtil.getString(AtworkApplication.baseContext, "contact", "contact", "");
            if(!"true".equals(hiddenEmployee)) {
                for (ShowListItem item : users) {
                    if (item instanceof User || item instanceof Employee) {
                        filteredList.add(item);
                    }
                }
            }
        } else {
            filteredList.addAll(users);
        }
        syncSelectState(filteredList);
        simpleAdapter.setItems(filteredList);
        sideBar.setLetters(FriendIndexUtil.getLetters(filteredList));
        updateSideBarVisibility();
    }

    /**
     * True only in SELECT mode that is not transfer mode. Example: a transfer-message handler with
     * isUserOnly false gives false, so discussions stay in the simple list.
     */
    private boolean shouldFilterEmployees() {
        if(isTransferMode()) {
            return false;
        }
        if(isSelectMode()) {
            return true;
        }
        return false;
    }

    private void updateTabBar() {
        TabManager.getInstance().updateTab(mActivity,  BeeWorks.getInstance().getTab(mActivity, mId));
    }

    /**
     * Loader id 0; the first call creates it through onCreateLoader, and forceLoad makes every
     * call reload even if a result is already held; the result comes back in onLoadFinished.
     */
    private void restartLoader() {
        Loader<List<User>> listLoader = getLoaderManager().getLoader(0);
        if (listLoader == null) {
            listLoader = getLoaderManager().initLoader(0, null, this);
        }
        listLoader.forceLoad();
    }


    /**
     * Removes every header this fragment can add, whether present or not; ListView just returns
     * false for a view it does not hold. serviceAppHead is removed under the same flag that adds
     * it.
     */
    private void removeAllHeaderViews() {
        contactListView.removeHeaderView(latestSessionsTitle);
        for (SessionItemView sessionView : sessionViews) {
            contactListView.removeHeaderView(sessionView);
        }
        for (ContactHeadView view : headerViews) {
            contactListView.removeHeaderView(view);
        }

        contactListView.removeHeaderView(blankTitleBottom);
        contactListView.removeHeaderView(orgTitle);

        contactListView.removeHeaderView(moreSessionsItem);

        contactListView.removeHeaderView(groupChatHead);
        if(AppConfig.serviceAppEnabled) {
            contactListView.removeHeaderView(serviceAppHead);
        }
        contactListView.removeHeaderView(inviteHead);

        contactListView.removeHeaderView(friendHead);
        contactListView.removeHeaderView(newFriendHead);

        contactListView.removeHeaderView(deviceTitle);
        contactListView.removeHeaderView(fileTransferHead);

        contactListView.removeHeaderView(blankTitleTop);
        hideAvatarTitle();
    }

    /**
     * Order sets the row order and correctness: remove old headers while headerViews still lists
     * them, detach the adapter, add spacer and fixed rows, record and add org and applying rows,
     * add device rows, style the recorded rows, add the avatar row, reattach the adapter.
     */
    private void rebuildList(List<ContactHeadView> orgViews) {
        removeAllHeaderViews();
        contactListView.setAdapter(null);
        updateHeaderViews();
        headerViews.clear();
        addOrgHeaders(orgViews);
        addFixedHeaders();
        updateHeaderStyles();
        addAvatarHeader();
        resetAdapter();
    }

    /**
     * Runs after addOrgHeaders, since three of the four steps loop over headerViews.
     */
    private void updateHeaderStyles() {
        updateButtonStates();
        updateHeadButtonPadding();
        updateAvatarSizes();
        updateRootSizes();
    }
    /**
     * The file-transfer row shows its more button only in classic browse mode; org and applying
     * rows show it in any classic layout.
     */
    private void updateButtonStates() {
        if(isSelectMode()) {
            fileTransferHead.hideMoreButton();
        } else if(isSimpleMode()) {
            fileTransferHead.hideMoreButton();
        } else {
            fileTransferHead.showMoreButton();
        }

        if(isSimpleMode()) {
            for (ContactHeadView headView : headerViews) {
                headView.hideMoreButton();
            }
        } else {
            for (ContactHeadView headView : headerViews) {
                headView.showMoreButton();
            }
        }
    }
    /**
     * Simple layout uses a 20 dp right margin on each row's status button; classic uses the
     * title_common_padding dimen converted to pixels.
     */
    private void updateHeadButtonPadding() {
        if(isSimpleMode()) {
            for (ContactHeadView headView : headerViews) {
                ViewUtils.setRightMargin(headView.getBtnStatus(), DensityUtil.dip2px(AtworkApplication.baseContext, 20));
            }
        } else {
            for (ContactHeadView headView : headerViews) {
                ViewUtils.setRightMargin(headView.getBtnStatus(), DensityUtil.dip2px(AtworkApplication.baseContext, DensityUtil.getDimenDip(AtworkApplication.baseContext, R.dimen.title_common_padding)));
            }
        }
    }
    /**
     * Simple layout uses 36 dp avatars; classic uses the common_contact_item_img_size dimen. The
     * new-friend and file-transfer rows are sized even when not in the list.
     */
    private void updateAvatarSizes() {
        Context context = AtworkApplication.baseContext;
        if(isSimpleMode()) {
            int avatarSize = DensityUtil.dip2px(context, 36);
            ViewUtils.setSize(newFriendHead.getContactListHeadAvatar(), avatarSize, avatarSize);
            ViewUtils.setSize(fileTransferHead.getContactListHeadAvatar(), avatarSize, avatarSize);
            for (ContactHeadView headView : headerViews) {
                ViewUtils.setSize(headView.getContactListHeadAvatar(), avatarSize, avatarSize);
            }
        } else {
            int avatarSize = DensityUtil.dip2px(context, DensityUtil.getDimenDip(context, R.dimen.common_contact_item_img_size));
            ViewUtils.setSize(newFriendHead.getContactListHeadAvatar(), avatarSize, avatarSize);
            ViewUtils.setSize(fileTransferHead.getContactListHeadAvatar(), avatarSize, avatarSize);
            for (ContactHeadView headView : headerViews) {
                ViewUtils.setSize(headView.getContactListHeadAvatar(), avatarSize, avatarSize);
            }
        }
    }

    /**
     * Row heights are 48 dp in the simple layout and 60 dp in the classic one, applied to the same
     * rows as the avatar sizes.
     */
    private void updateRootSizes() {
        Context context = AtworkApplication.baseContext;
        if(isSimpleMode()) {
            int rootHeight = DensityUtil.dip2px(context, 48);
            ViewUtils.setHeight(newFriendHead.getRlRoot(), rootHeight);
            ViewUtils.setHeight(fileTransferHead.getRlRoot(), rootHeight);
            for (ContactHeadView headView : headerViews) {
                ViewUtils.setHeight(headView.getRlRoot(), rootHeight);
            }
        } else {
            int rootHeight = DensityUtil.dip2px(context, 60);
            ViewUtils.setHeight(newFriendHead.getRlRoot(), rootHeight);
            ViewUtils.setHeight(fileTransferHead.getRlRoot(), rootHeight);
            for (ContactHeadView headView : headerViews) {
                ViewUtils.setHeight(headView.getRlRoot(), rootHeight);
            }
        }
    }
    /**
     * Read from settings on every call, so a mode change takes effect on the next call without
     * further state.
     */
    private boolean isSimpleMode() {
        return 1 == AgreementSettings.getInstance().getContactViewMode(AtworkApplication.baseContext);
    }

    /**
     * Adds the device title and the file-transfer row together or neither.
     */
    private void addFixedHeaders() {
        if(shouldShowDeviceHeader()) {
            contactListView.addHeaderView(deviceTitle);
            contactListView.addHeaderView(fileTransferHead);
        }
    }

    /**
     * Device off gives false; browse mode gives true; in SELECT only transfer mode gives true.
     * Example: SELECT with a non-transfer handler and devices on gives false.
     */
    private boolean shouldShowDeviceHeader() {
        if(!DomainSettingsManager.getInstance().isDeviceEnabled()) {
            return false;
        }
        if(!isSelectMode()) {
            return true;
        }
        if(isTransferMode()) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the flag and the row's check mark in step.
     */
    private void setHeadSelected(boolean selected) {
        headSelected = selected;
        if (headSelected) {
            fileTransferHead.select();
        } else {
            fileTransferHead.setUnselected();
        }
    }

    /**
     * Simple layout adds only a spacer and the new-friend row, when friends are on and in browse
     * mode, and returns. Classic adds the spacer first and removes it again if no row follows; the
     * friend row appears in any mode when friends are on.
     */
    private void updateHeaderViews() {
        boolean headerAdded = false;
        if(isSimpleMode()) {
            boolean shoulddShowFriendsView = DomainSettingsManager.getInstance().isFriendEnabled() && SelectMode.NO_SELECT.equals(selectMode);
            if(shoulddShowFriendsView) {
                contactListView.addHeaderView(blankTitleBottom);
                contactListView.addHeaderView(newFriendHead);
                FriendManager.getInstance().checkNewFriendApplies();
            }
            return;
        }
        contactListView.addHeaderView(blankTitleBottom);

        if (SelectMode.NO_SELECT.equals(selectMode) || isTransferMode()) {
            contactListView.addHeaderView(groupChatHead);
            headerAdded = true;
        }
        if (SelectMode.NO_SELECT.equals(selectMode) && AppConfig.serviceAppEnabled) {
            contactListView.addHeaderView(serviceAppHead);
            headerAdded = true;
        }
        if(DomainSettingsManager.getInstance().isFriendEnabled()) {
            contactListView.addHeaderView(friendHead);
            headerAdded = true;
        }
        if (SelectMode.NO_SELECT.equals(selectMode) && DomainSettingsManager.getInstance().isInviteEnabled()) {
            contactListView.addHeaderView(inviteHead);
            headerAdded = true;
        }
        if(! headerAdded) {
            contactListView.removeHeaderView(blankTitleBottom);
        }
    }

    /**
     * Select mode adds all org views when the config allows; browse mode drops orgs the registry
     * hides. Applying views follow in browse mode only, and the early return skips them when org
     * applying is off.
     */
    private void addOrgHeaders(List<ContactHeadView> views) {
        if (!CollectionUtils.isEmpty(views)) {
            if (!SelectMode.NO_SELECT.equals(selectMode)) {
                if (AppConfig.contactConfig.showOrgsInSelect()) {
                    addOrgHeaderViews(views);
                }

            } else {
                if (AppConfig.contactConfig.showOrgs()) {
                    addOrgHeaderViews(filterVisibleOrgs(views));
                }
            }
        }
        if (SelectMode.NO_SELECT.equals(selectMode) && !CollectionUtils.isEmpty(newFriendViews)) {
            if(!DomainSettingsManager.getInstance().isOrgApplyEnabled()){
                return;
            }
            headerViews.addAll(newFriendViews);
            for(ContactHeadView view : newFriendViews) {
                contactListView.addHeaderView(view);
            }
        }
        if(!CollectionUtils.isEmpty(headerViews)) {
            ContactHeadView lastHeadView = headerViews.get(headerViews.size() - 1);
        }

    }

    /**
     * Works on a copy, so the passed list is untouched; views without an org are kept.
     */
    @NonNull
    private List<ContactHeadView> filterVisibleOrgs(List<ContactHeadView> orgViews) {
        List<ContactHeadView> filtered = new ArrayList<>();
        List<ContactHeadView> toRemoveViews = new ArrayList<>();
        filtered.addAll(orgViews);
        for (ContactHeadView headView : filtered) {
            Organization org = headView.getOrg();
            if(org != null) {
                if(!OrgRegistryManager.getInstance().isOrgShown(org.mOrgCode)) {
                    toRemoveViews.add(headView);
                }
            }
        }
        filtered.removeAll(toRemoveViews);
        return filtered;
    }

    /**
     * The org title is added just before the org rows, so it appears only when at least one org
     * row is added.
     */
    private void addOrgHeaderViews(List<ContactHeadView> orgViews){
        headerViews.addAll(orgViews);
        contactListView.addHeaderView(orgTitle);
        for(ContactHeadView contactHead : orgViews) {
            contactListView.addHeaderView(contactHead);
        }
    }

    /**
     * Returns before views exist. An empty cache hides the avatar title; otherwise, if the title
     * is hidden, it is added with the adapter detached and then reattached. refreshUsers reaches
     * this only in the classic layout.
     */
    private void updateSessionsSection() {
        if (avatarTitle == null || contactListView == null) {
            return;
        }
        if (userCache.getUsers().size() == 0) {
            hideAvatarTitle();
        } else {
            if (View.GONE == avatarTitle.getVisibility()) {
                contactListView.setAdapter(null);
                avatarTitle.setVisibility(View.VISIBLE);
                contactListView.addHeaderView(avatarTitle);
                resetAdapter();
            }
        }
    }

    /**
     * Simple layout gets a top spacer. Classic adds the avatar title only with users cached;
     * removeAllHeaderViews has already set it GONE, so here GONE means not in the list.
     */
    private void addAvatarHeader() {
        if(isSimpleMode()) {
            contactListView.addHeaderView(blankTitleTop);
            return;
        } else if (userCache.getUsers().size() == 0) {
            return;
        } else if (View.GONE == avatarTitle.getVisibility()) {
            avatarTitle.setVisibility(View.VISIBLE);
            contactListView.addHeaderView(avatarTitle);
        }
    }

    /**
     * GONE visibility doubles as the not-in-list marker that addAvatarHeader and
     * updateSessionsSection test.
     */
    private void hideAvatarTitle() {
        avatarTitle.setVisibility(View.GONE);
        contactListView.removeHeaderView(avatarTitle);
    }


    /**
     * The stored-org query answers with an Object array whose first slot holds the org list.
     */
    public void loadOrgs() {
        OrganizationManager.getInstance().queryLocalOrgs(getActivity(), (os) -> onOrgsLoaded(os));
    }

    /**
     * A null list is ignored; otherwise the orgs are stored, their rows rebuilt, users rebound and
     * both server checks started.
     */
    private void onOrgsLoaded(Object[] objs) {
        List<Organization> orgs = (List<Organization>) objs[0];
        if(orgs == null){
            return;
        }
        this.organizations = orgs;
        buildOrgViews();
        refreshUsers();
        loadNewFriendApplies();
        loadOrganizations();
    }

    /**
     * Skips null orgs. In select modes the host also gets its tab filters: DEVICE only when the
     * device row is shown, then FRIEND and EMPLOYEE. Example: transfer mode with devices on gives
     * DEVICE, FRIEND, EMPLOYEE.
     */
    private void buildOrgViews() {
        orgHeadViews = null;
        orgHeadViews = new ArrayList<>();
        Logger.e(" size ---> " + organizations.size());
        for (Organization org : organizations) {
            if (org == null) {
                continue;
            }
            ContactHeadView contactHead = ContactHeadView.createForOrg(mActivity, selectMode, org);
            bindOrgClick(contactHead, org);
            orgHeadViews.add(contactHead);
        }
        rebuildList(orgHeadViews);

        if(!SelectMode.NO_SELECT.equals(selectMode)){
            List<String> filters = new ArrayList<>();
            if(shouldShowDeviceHeader()){
                filters.add("DEVICE");
            }
            filters.add("FRIEND");
            filters.add("EMPLOYEE");
            UserSelectActivity.initOrgTabs(getActivity(), organizations, (ArrayList) filters);
        }
    }

    /**
     * True only for SELECT; registerListener wires browse handlers for NO_SELECT and select
     * handlers for SELECT, and no others.
     */
    private boolean isSelectMode() {
        return SelectMode.SELECT.equals(selectMode);
    }

    /**
     * True only in SELECT with a TransferMessageControlAction handler that is not limited to
     * users.
     */
    private boolean isTransferMode() {
        if(SelectMode.SELECT.equals(selectMode)
                && selectHandler != null
                && selectHandler instanceof TransferMessageControlAction
                && !((TransferMessageControlAction) selectHandler).isUserOnly()){
            return true;
        }
        return false;
    }

    /**
     * The simple layout reloads through loadUsers and stops. Classic SELECT inside
     * UserSelectActivity hands the cache to the host and marks users found in its employee or
     * friend selections; marks are only set, never cleared here. Then the classic adapter gets the
     * cached users.
     */
    public void refreshUsers() {
        if (isSimpleMode()) {
            loadUsers();
            return;
        }

        if (this.isSelectMode() && getActivity() instanceof UserSelectActivity) {
            UserSelectActivity activity = (UserSelectActivity) getActivity();
            activity.setContactUsers(userCache.getUsers());

            List<ShowListItem> selectedEmployeeList = activity.getSelectedEmployees();
            List<ShowListItem> selectedFriendList = activity.getSelectedFriends();
            for(User user : userCache.getUsers()){
                if(selectedEmployeeList.contains(user) || selectedFriendList.contains(user)){
                    user.mSelect = true;
                }
            }
        }


        // Built here if refreshUsers runs before initViews; this instance is created with
        // selection on.
        if (classicAdapter == null) {
            classicAdapter = new ClassicContactAdapter(getActivity(), true);
            classicAdapter.setShowSections(false);
            classicAdapter.setShowAvatar(true);
        }
        classicAdapter.setItems(userCache.getUsers());
        updateSessionsSection();
    }

    /**
     * Browse mode opens the org tree, SELECT opens member selection for that org; other modes
     * leave the row without a click handler.
     */
    private void bindOrgClick(ContactHeadView contactHead, final Organization org) {
        if (SelectMode.NO_SELECT.equals(selectMode)) {
            contactHead.setOnClickListener((v) -> openOrgTree(org, v));

        } else if(isSelectMode()){
            contactHead.setOnClickListener((v) -> selectOrgMembers(org, v));
        }
    }

    private void openOrgTree(final Organization org, final View contactHead) {
        Intent intent = EmployeeTreeActivity.getIntent(getContext(), org);
        getContext().startActivity(intent);
    }

    /**
     * Restricts the host's tab for this org to EMPLOYEE before opening it; both calls expect the
     * host to be UserSelectActivity.
     */
    private void selectOrgMembers(final Organization org, final View contactHead) {
        List<String> filters = new ArrayList<>();
        filters.add("EMPLOYEE");
        UserSelectActivity.initOrgTab(getActivity(), org, (ArrayList) filters);
        ((UserSelectActivity) getActivity()).openOrgSelect(org);
    }



    /**
     * The scroll listener hides and shows the MainActivity tab bar once scrolling passes a
     * threshold of 20; isAdded guards late events. Row clicks are wired per mode, so rows without
     * a handler in a mode stay inert.
     */
    private void registerListener() {
        HideShowScrollListener listener = new HideShowScrollListener() {
            @Override
            public void onHide() {
                FragmentActivity activity = getActivity();
                if (isAdded() && activity instanceof MainActivity) {
                    ((MainActivity) activity).getTabBar().hide();
                }
            }

            @Override
            public void onShow() {
                FragmentActivity activity = getActivity();
                if (isAdded() && activity instanceof MainActivity) {
                    ((MainActivity) activity).getTabBar().show();
                }
            }
        };
        listener.attach(contactListView);
        listener.setScrollThreshold(20);
        contactListView.setOnScrollListener(listener);

        if(inviteHead != null) {
            inviteHead.setOnClickListener((v) -> openInvite(v));
        }

        // Hides the keyboard on any touch and returns false so the list still scrolls and handles
        // clicks.
        contactListView.setOnTouchListener((v, event) -> onListTouch(v, event));
        moreSessionsItem.setOnClickListener((v) -> onMoreSessionsClick(v));

        searchIcon.setOnClickListener(v -> openSearch(v));
        sideBar.setOnTouchingLetterChangedListener(s -> onSectionTouched(s));
        if (SelectMode.NO_SELECT.equals(selectMode)) {
            unreadIcon.setOnClickListener(v -> showModeSwitchDialog(v));
            backIcon.setOnClickListener(v -> onBackClick(v));
            friendHead.setOnClickListener((v) -> openMyFriends(v));
            newFriendHead.setOnClickListener((v) -> openNewFriends(v));
            groupChatHead.setOnClickListener((v) -> openDiscussionList(v));
            serviceAppHead.setOnClickListener((v) -> openAppList(v));
            contactListView.setOnItemClickListener((p, v, pos, id) -> onItemClick(p, v, pos, id));
            fileTransferHead.setOnClickListener((v) -> openSelfChat(v));
        } else if (isSelectMode()) {
            // In SELECT mode the friend row opens friend selection only when friends are enabled.
            if(DomainSettingsManager.getInstance().isFriendEnabled()) {
                friendHead.setOnClickListener((v) -> selectAllFriends(v));
            }
            groupChatHead.setOnClickListener((v) -> confirmSelect(v));
            contactListView.setOnItemClickListener((p, v, pos, id) -> onSelectItemClick(p, v, pos, id));
            fileTransferHead.setOnClickListener((v) -> onCurrentUserClick(v));
        }
    }

    /**
     * Opens the invite page from the API config in a web view without its menu.
     */
    private void openInvite(View v){
        String remoteUrl = ApiConfig.getInstance().getInviteUrl();
        WebViewControlAction controlAction = WebViewControlAction.newAction().setUrl(remoteUrl).setShowMenu(false);
        startActivity(WebViewActivity.getIntent(mActivity, controlAction));
    }

    private boolean onListTouch(View v, MotionEvent event) {
        KeyboardUtils.hideKeyboard(getActivity());
        return false;
    }

    /**
     * Counts the tap, then rebuilds every header row with the current org views.
     */
    private void onMoreSessionsClick(View v) {
        moreSessionClicks++;
        rebuildList(orgHeadViews);
    }
    /**
     * Works only under MainActivity; searches users and discussions, plus devices when enabled.
     */
    private void openSearch(final View v) {
        if (getActivity() instanceof MainActivity) {
            MainActivity main = (MainActivity) getActivity();
            List<SearchContent> filter = new ArrayList<>();
            filter.add(SearchContent.SEARCH_USER);
            filter.add(SearchContent.SEARCH_DISCUSSION);
            if (DomainSettingsManager.getInstance().isDeviceEnabled()) {
                filter.add(SearchContent.SEARCH_DEVICE);
            }
            main.openSearch(filter.toArray(new SearchContent[0]));
        }
    }

    /**
     * Uses the first character of the touched letter; -1 means no item starts with it. Header rows
     * precede adapter rows, so their count is added to reach the list position.
     */
    private void onSectionTouched(final String s) {
        int position = simpleAdapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            contactListView.setSelection(position + contactListView.getHeaderViewsCount());
        }
    }

    /**
     * Offers the two layouts and preselects the stored one; a stored value other than 0 or 1
     * preselects neither.
     */
    private void showModeSwitchDialog(final View v) {
        CommonPopSelectWithTitleData selectItemHolder = new CommonPopSelectWithTitleData();
        selectItemHolder.getItems().add(getStrings(R.string.classic_version));
        selectItemHolder.getItems().add(getStrings(R.string.simple_version));
        selectItemHolder.setTitle(getStrings(R.string.switch_contact_view_show_mode));

        int contactSimpleMode = AgreementSettings.getInstance().getContactViewMode(AtworkApplication.baseContext);
        switch (contactSimpleMode){
            case 0:
                selectItemHolder.setSelectedItem(getStrings(R.string.classic_version));
                break;
            case 1:
                selectItemHolder.setSelectedItem(getStrings(R.string.simple_version));
                break;
        }

        PopSelectWithTitleDialog popSelect = new PopSelectWithTitleDialog();
        popSelect.setData(selectItemHolder);
        popSelect.setOnSelectListener((position, text) -> onModeSelected(position, text));
        popSelect.show(getActivity().getSupportFragmentManager(), "popSelectWithTitle");
    }

    /**
     * Matches by label text and stores 0 or 1. refreshUsers loads the new layout's data and
     * rebuildList reattaches that layout's adapter. Only the simple path shows the side bar, so it
     * is hidden here when classic is chosen.
     */
    private void onModeSelected(int position, String text) {
        if (text.equals(getStrings(R.string.classic_version))) {
            AgreementSettings.getInstance().setContactViewMode(AtworkApplication.baseContext, 0);
        } else if (text.equals(getStrings(R.string.simple_version))){
            AgreementSettings.getInstance().setContactViewMode(AtworkApplication.baseContext, 1);
        }
        refreshUsers();
        rebuildList(orgHeadViews);
        int contactSimpleMode = AgreementSettings.getInstance().getContactViewMode(AtworkApplication.baseContext);
        if(0 == contactSimpleMode) {
            sideBar.setVisibility(View.GONE);
        }



    }

    private void onBackClick(View v) {
        finish();
    }

    private void openMyFriends(View v) {
        startActivity(MyFriendsActivity.getIntent(mActivity));
    }

    private void openNewFriends(View v){
        String remoteUrl = ApiConfig.getInstance().getNewFriendUrl();
        WebViewControlAction controlAction = WebViewControlAction.newAction().setUrl(remoteUrl).setTitle(getString(R.string.new_friend_in_btn)).setShowMenu(false);
        startActivity(WebViewActivity.getIntent(mActivity, controlAction));
    }

    private void openDiscussionList(final View v) {
        startActivity(DiscussionListActivity.getIntent(getActivity()));
    }

    private void openAppList(View v) {
        startActivity(AppListActivity.getIntent(getActivity()));
    }

    /**
     * Positions include header rows; headers added without data return null here and are ignored.
     * Users open their profile; discussions enter the session and open the chat with the
     * return_back extra.
     */
    private void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ShowListItem item = (ShowListItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        if (item instanceof User) {
            User user = (User) item;
            startActivity(PersonalInfoActivity.createIntent(getActivity().getApplicationContext(), user));

        } else if (item instanceof Discussion) {
            Discussion disc = (Discussion) item;
            SessionBuilder sb = SessionBuilder.create(SessionType.Discussion, (Discussion) item).setOrgId(disc.mOrgId);
            SessionManager.getInstance().enterSession(sb);

            final Intent intent = ChatDetailActivity.getIntent(getActivity(), ((Discussion) item).id);
            intent.putExtra("return_back", true);
            startActivity(intent);

        }
    }

    /**
     * The user arrives asynchronously, so isAdded guards against the fragment having been detached
     * meanwhile.
     */
    private void openSelfChat(View v) {
        AtworkApplication.getLoginUser(new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                if(isAdded()) {
                    SessionBuilder sb = SessionBuilder.create(SessionType.User, user);
                    SessionManager.getInstance().enterSession(sb);
                    final Intent intent = ChatDetailActivity.getIntent(getActivity(), user.mUserId);
                    intent.putExtra("return_back", true);
                    getActivity().startActivity(intent);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleUserError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Limits the host's tabs to FRIEND and opens friend selection; expects the host to be
     * UserSelectActivity.
     */
    private void selectAllFriends(final View v) {
        UserSelectActivity.initTabs(getActivity(), (ArrayList) CollectionUtils.toList("FRIEND"));
        ((UserSelectActivity) getActivity()).openFriendSelect();
    }

    private void confirmSelect(View v) {
        if(getActivity() instanceof UserSelectActivity){
            ((UserSelectActivity) getActivity()).openDiscussionSelect();
        }
    }

    /**
     * Header taps yield null and are ignored; discussion taps only act in transfer mode, checked
     * in toggleDiscussionSelect.
     */
    private void onSelectItemClick(AdapterView<?> parent, View v, int position, long id) {
        ShowListItem item = (ShowListItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        if (item instanceof User) {
            toggleUserSelect((User) item);
        } else if (item instanceof Discussion) {
            toggleDiscussionSelect((Discussion) item);
        }
    }

    /**
     * Gives the login user the head's current state, then passes it to toggleUserSelect; the row's
     * check mark then mirrors whatever state the user ends in. headSelected itself changes through
     * setHeadSelected, as onItemSelected and onItemDeselected do.
     */
    private void onCurrentUserClick(final View v) {
        AvatarLoader.INSTANCE.getLoginUser(new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                user.select(headSelected);
                toggleUserSelect(user);

                if (user.isSelect()) {
                    fileTransferHead.select();
                } else {
                    fileTransferHead.setUnselected();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleUserError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Acts only inside UserSelectActivity. Single select stores the one user and finishes the host
     * with RESULT_OK. Otherwise adding is refused when the maximum is reached, with the limit tip
     * shown, or when selection is locked; removing is not limited.
     */
    private void toggleUserSelect(final User user) {
        if (getActivity() instanceof UserSelectActivity) {
            UserSelectActivity activity = (UserSelectActivity) getActivity();
            if(singleSelect){
                user.select();
                List<User> userList = new ArrayList<User>(1);
                userList.add(user);
                UserSelectActivity.SelectedUserStore.setSelectedUsers(userList);

                Intent intent = new Intent();
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
                return;
            }

            if (!user.mSelect && !activity.canSelectMore()) {
                toast(selectControlAction.getMaxTip());
                return;
            }
            if (!user.mSelect && activity.isSelectLocked()) {
                return;
            }
            user.select();
            activity.updateSelected(user);
        }
    }


    /**
     * Same limits as users, but only in transfer mode and only inside UserSelectActivity.
     */
    private void toggleDiscussionSelect(Discussion discussion) {
        if(!isTransferMode()){
            return;
        }

        if (!(getActivity() instanceof UserSelectActivity)) {
            return;
        }
        UserSelectActivity activity = (UserSelectActivity) getActivity();
        if (!discussion.mSelect && !activity.canSelectMore()) {
            toast(selectControlAction.getMaxTip());
            return;
        }
        if (!discussion.mSelect && activity.isSelectLocked()) {
            return;
        }

        discussion.select();
        activity.updateSelected(discussion);
    }

    /**
     * The id and args are ignored; restartLoader only uses id 0.
     */
    @Override
    public Loader<List<User>> onCreateLoader(int id, Bundle args) {
        return new ContactUserLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<User>> loader, List<User> data) {
        onLoadFinishedUsers(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<List<User>> loader) {
    }


    /**
     * Preselected ids are merged in first, then the shared cache is replaced and the list rebound.
     */
    public void onLoadFinishedUsers(Loader<List<User>> loader, List<User> data) {
        List<User> usersToSelect = data;
        if (preselectedItems != null) {
            usersToSelect = mergePreselected(data, preselectedItems);
        }
        userCache.clear();
        userCache.addUsers(usersToSelect);
        refreshUsers();
    }

    /**
     * Null inputs return users unchanged. An empty user list still reports each non-null
     * preselected item to the host. Otherwise the host is told once per user and item pair, so 3
     * users and 2 items make 6 updateSelected calls; ids match case-insensitively. Expects the
     * host to be UserSelectActivity.
     */
    private List<User> mergePreselected(List<User> users, List<ShowListItem> preselectedItems) {
        if (users == null || preselectedItems == null) {

            return users;
        }

        if (users.isEmpty()) {
            for (ShowListItem item : preselectedItems) {
                if (item == null) {
                    continue;
                }

                ((UserSelectActivity)getActivity()).updateSelected(item);
            }


            return users;

        }

        for (User user : users) {
            if (user == null)
                continue;
            for (ShowListItem item : preselectedItems) {
                if (item == null)
                    continue;
                ((UserSelectActivity)getActivity()).updateSelected(item);

                if (item.getId().equalsIgnoreCase(user.mUserId)) {
                    user.mSelect = true;
                }
            }
        }
        return users;
    }

    /**
     * With a preselection, each item is selected exactly when the list contains it, by equals;
     * without one, states are left as they are.
     */
    private void syncSelectState(List<ShowListItem> items) {
        if (preselectedItems != null) {
            for (ShowListItem item : items) {
                if (preselectedItems.contains(item)) {
                    item.select(true);
                } else {
                    item.select(false);
                }
            }
        }

    }

    /**
     * Iterates over a Vector copy, so changes to the cache list during the loop do not affect it;
     * only the first user with that id is marked. The login user also checks the file-transfer
     * row.
     */
    @Override
    public void onItemSelected(ShowListItem item) {
        for (User user : new Vector<User>(userCache.getUsers())) {
            if (user.mUserId.equals(item.getId())) {
                user.mSelect = true;
                break;
            }
        }
        if (AvatarLoader.INSTANCE.isLoginUser(item)) {
            setHeadSelected(true);
        }

        notifyAdapters();
    }

    @Override
    public void onItemDeselected(ShowListItem item) {
        for (User user : new Vector<User>(userCache.getUsers())) {
            if (user.mUserId.equals(item.getId())) {
                user.mSelect = false;
                break;
            }
        }
        if (AvatarLoader.INSTANCE.isLoginUser(item)) {
            setHeadSelected(false);
        }
        notifyAdapters();
    }

    /**
     * Unlike the single-item callbacks, every user with a matching id is marked and the
     * file-transfer row is not touched.
     */
    @Override
    public void onItemsSelected(List<? extends ShowListItem> items) {
        Vector<User> allUsers = new Vector<User>(userCache.getUsers());
        for (ShowListItem item : items) {
            for (User user : allUsers) {
                if (user.mUserId.equals(item.getId())) {
                    user.mSelect = true;
                }
            }
        }
        notifyAdapters();
    }

    @Override
    public void onItemsDeselected(List<? extends ShowListItem> items) {
        Vector<User> allUsers = new Vector<User>(userCache.getUsers());
        for (ShowListItem item : items) {
            for (User user : allUsers) {
                if (user.mUserId.equals(item.getId())) {
                    user.mSelect = false;
                }
            }
        }
        notifyAdapters();
    }

    /**
     * Null until the first stored-org load returns a list.
     */
    public List<Organization> getOrganizations() {
        return organizations;
    }

    /**
     * Only org rows get the new status background; the adapters redraw to pick up the theme.
     */
    @Override
    public void onThemeUpdate(Theme themeBean) {
        super.onThemeUpdate(themeBean);

        if(orgHeadViews != null){
            for(ContactHeadView view : orgHeadViews){
                view.updateStatusBackground();
            }
        }

        notifyAdapters();

    }

    /**
     * Uses the tab name for mId, or the contact string when empty; a NullPointerException from the
     * lookup is caught and the empty initial name is returned.
     */
    public String getFragmentName() {

        String name = "";
        try {
            name = BeeWorks.getInstance().getTab(AtworkApplication.baseContext, mId).name;

            if (TextUtils.isEmpty(name)) {
                name = AtworkApplication.getResourceString(R.string.item_contact);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return name;
    }

    private void updateTitles() {
        mainTitleText.setText(getFragmentName());
        commonTitleText.setText(R.string.item_contact);

    }
    @Override
    public void networkChanged(NetworkBroadcastReceiver.NetWorkType netType) {
        if(statusBarHelper != null){
            statusBarHelper.setNetworkAvailable(netType.hasNetwork());
        }
    }

    /**
     * Shows the guide only while the stored count is below 1 and then stores count + 1, so it
     * appears once per stored count reset.
     */
    private void showGuideIfNeeded() {
        int count = AgreementSettings.getInstance().getContactGuideShownCount(AtworkApplication.baseContext);
        if (count < 1 && getActivity() != null) {
            GuidePageFragment f = new GuidePageFragment();
            f.setGuideIcon(R.mipmap.icon_switch_white);
            f.setGuideText(getStrings(R.string.switch_contact_view_show_mode));
            f.show(getActivity().getSupportFragmentManager(), "guidePageDialog");
            AgreementSettings.getInstance().setContactGuideShownCount(AtworkApplication.baseContext, count + 1);
        }
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }
}

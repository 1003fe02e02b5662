/*
 * Shows the profile page for one contact: name, avatar, online status, gender and one pager tab
 * per organization the contact belongs to. onStart takes the user and ids from the arguments and,
 * for a registered user, runs a chain of callbacks: organizations, then employee records, then a
 * fresh user fetch, then the local employee cache. Each step fills the shared employees and
 * organizations lists and redraws the tabs. The "more" menu, favourite star and send button check
 * chat permission against the loaded employees before acting. Unregistered users get a reduced
 * page with only the phone number and an SMS invite.
 */
package com.selnotro.atwork.modules.contact.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velbevan.cache.UserCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.Employee.EmployeeApi;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.MoreMenuDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.store.EmployeeStore;
import com.selnotro.atwork.store.OrganizationStore;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.manager.OrgRegistryManager;
import com.selnotro.atwork.infrastructure.model.ContactInfo;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.BodyType;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage;
import com.selnotro.atwork.infrastructure.permission.CacheStore;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.support.ContactSyncHelper;
import com.selnotro.atwork.infrastructure.utils.AtworkDebugLogger;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.OnlineStatusManager;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.model.CheckTalkAuthResult;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.article.ChatRefresher;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.chat.util.TalkAuthChecker;
import com.selnotro.atwork.modules.contact.activity.UserAvatarPreviewActivity;
import com.selnotro.atwork.modules.contact.adapter.EmployeePagerAdapter;
import com.selnotro.atwork.modules.contact.component.ContactInfoItemView;
import com.selnotro.atwork.modules.contact.selection.SelectedUserCache;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.modules.group.module.TransferMessageMode;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.DataSchemaUtil;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.FileOpenUtils;
import com.selnotro.atwork.utils.ImageLoaderUtil;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.theme.manager.ThemeColors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PersonalInfoFragment extends BaseFragment {

    private static final String TAG = "d";

    /** view */
    private TextView mTvTitle;
    /**
     * Pager with one page per employee record; it is resized to the page that is showing.
     */
    private EmployeeViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Fallback block used when there are no employee records: unregistered users show their phone
     * number here, and it is shown when the tabs are hidden.
     */
    private LinearLayout infoLayout;

    private TextView moreText;
    private TextView accountNameText;
    private TextView sendMessageText;
    private TextView readColleagueText;
    private TextView accountStatusText;
    private TextView accountNotOnlineText;

    private ImageView avatarImage;
    private View avatarNotOnlineBg;
    /**
     * Created only in initData's registered branch; the chat-permission and unfriend flows show it
     * and dismiss it.
     */
    private LoadingDialog loadingDialog;
    private ImageView genderImage;
    private ImageView favorImage;
    private ImageView titleIcon;
    /**
     * Reused for every "more" click; showMoreMenu rebuilds its items each time.
     */
    private MoreMenuDialog moreDialog;

    /* data */
    private String mUserId;
    private String mDomainId;
    /**
     * Read from the "DATA_USER" argument, then replaced by the cached or server copy once those
     * are loaded.
     */
    private User user;
    /**
     * Same list instance as the pager adapter's, so it is changed in place and then
     * notifyDataSetChanged is called.
     */
    private List<Employee> employees = new ArrayList<>();
    /**
     * Organizations of the viewed user; onOrganizationsLoaded appends to it and
     * loadEmployeesFromCache replaces it.
     */
    private List<Organization> organizations = new ArrayList<>();
    private EmployeePagerAdapter viewPagerAdapter;
    /**
     * From the "USER_REGISTERED" argument, default true; false switches the page to the SMS-invite
     * layout.
     */
    private boolean registered;
    /**
     * Set by loadOrganizations when the viewed id is the logged-in user; it hides send, favourite
     * and every "more" item except contact sync.
     */
    private boolean isSelf = false;

    /**
     * Last answer from checkIsFriend; buildMoreActions offers "dismiss friend" or "add friend"
     * based on it.
     */
    private boolean isFriend = false;

    /**
     * Set once the cache query in loadEmployeesFromCache answers, even with an empty list, so
     * checkTalkAuth and canSendCard can tell "no records" apart from "not loaded yet".
     */
    private boolean employeesLoaded = false;
    /**
     * Filled as a side effect of buildMoreActions and read by writeContacts, so sync writes the
     * person behind the tab that was selected when the menu was built.
     */
    private ContactInfo pendingContactInfo;//需要添加的联系人
    private ScrollView scrollView;
    private View lineView;
    private View tabLayoutLine;

    /**
     * Pager position from onPageSelected; setupTabViews selects this tab again after the tabs are
     * rebuilt.
     */
    private int currentPage = 0;
    /**
     * Tab strip scroll offset, saved before the adapter refresh rebuilds the tabs and restored
     * right after.
     */
    private int savedScrollX = -1;
    /**
     * From the "return_back" argument; passed on unchanged to the chat screen in openChat.
     */
    private boolean returnBack = false;




    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_contact_personal_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners need the views that initViews found.
        registerListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With neither a user object nor an id there is nothing to show, so the page stays as
        // inflated.
        if (null == user && StringUtils.isEmpty(mUserId)) {
            return;
        }

        // A user from the arguments takes priority and sets both ids that the later queries use.
        if (null != user) {
            mUserId = user.mUserId;
            mDomainId = user.mDomainId;
        }

        // Coming back to the page picks up edits saved in UserCache and a favourite state changed
        // elsewhere; unregistered users have no cache entry.
        if (registered) {
            User updatedUser = UserCache.getInstance().getUser(mUserId);
            if (updatedUser != null) {
                user = updatedUser;
            }

            if(SelectedUserCache.getInstance().containsKey(mUserId)){
                favorImage.setImageResource(R.mipmap.icon_fav_hover);
            }

        }

        // Runs on every start, so the loading chain runs again each time the page becomes visible.
        initData();
    }

    @Override
    protected void initViews(View view) {
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_personal_title);
        accountNameText = (TextView) view.findViewById(R.id.personal_info_account_name);
        titleIcon = (ImageView) view.findViewById(R.id.title_bar_personal_icon);
        favorImage = (ImageView) view.findViewById(R.id.personal_info_favor);
        sendMessageText = (TextView) view.findViewById(R.id.tv_sendMessage);
        moreText = (TextView) view.findViewById(R.id.title_bar_personal_more);
        avatarImage = (ImageView) view.findViewById(R.id.personal_info_avatar);
        avatarNotOnlineBg = view.findViewById(R.id.avatar_not_online_bg);
        genderImage = (ImageView) view.findViewById(R.id.person_info_gender);
        readColleagueText = (TextView) view.findViewById(R.id.tv_read_colleague);
        accountStatusText = (TextView) view.findViewById(R.id.tv_account_status);
        accountNotOnlineText = (TextView) view.findViewById(R.id.tv_account_not_online);
        infoLayout = (LinearLayout) view.findViewById(R.id.personal_info_layout);
        viewPager = (EmployeeViewPager) view.findViewById(R.id.personal_viewPager);
        lineView = view.findViewById(R.id.v_line);
        tabLayout = (TabLayout) view.findViewById(R.id.personal_tabLayout);
        scrollView = (ScrollView) view.findViewById(R.id.person_scroll_view);
        tabLayoutLine = view.findViewById(R.id.personal_tabLayout_line);

        infoLayout.setOrientation(LinearLayout.VERTICAL);
        mTvTitle.setText(R.string.personal_info_title);

        // The arguments are read here, so initViews must have run before onStart uses user or
        // registered.
        user = getArguments().getParcelable("DATA_USER");
        registered = getArguments().getBoolean("USER_REGISTERED", true);
        returnBack = getArguments().getBoolean("return_back", false);

        // The adapter is set up before any data arrives; later loads only change the shared
        // employees list.
        initViewPager();
        initMoreDialog();
    }

    private void initViewPager() {
        // The adapter keeps the employees list itself, not a copy, so clear/addAll elsewhere is
        // what changes the pages.
        viewPagerAdapter = new EmployeePagerAdapter(PersonalInfoFragment.this, employees);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager on the tapped tab and resizes it to that page, which is found by
                // the tag EmployeeViewPager.TAG plus its index.
                viewPager.setCurrentItem(tab.getPosition());
                viewPager.measureCurrentView(viewPager.findViewWithTag(EmployeeViewPager.TAG + tab.getPosition()));
                // Only tabs that setupTabViews gave a custom view can be recoloured; others keep
                // the default look.
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.tv_custom)).setTextColor(ThemeColors.getPrimaryColor());
                }

                // The menu items depend on the selected employee (card sending, contact sync), so
                // the button may appear or hide when the tab changes.
                refreshMoreVisibility();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.tv_custom)).setTextColor(ThemeColors.getSecondaryTextColor());

                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.tv_custom)).setTextColor(ThemeColors.getPrimaryColor());
                }

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Remembered so the same tab is selected again after updateTabVisibility rebuilds
                // the tabs.
                currentPage = position;
                viewPager.measureCurrentView(viewPager.findViewWithTag(EmployeeViewPager.TAG + position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * 初始化"更多"弹出框
     */
    private void initMoreDialog() {
        moreDialog = new MoreMenuDialog();
        // Selections come back as the visible item text and are dispatched in onMoreItemSelected.
        moreDialog.setOnItemClickListener(this::onMoreItemSelected);
    }

    private void onMoreItemSelected(String title) {
        // Closed first, whatever the choice, so a follow-up dialog or screen opens over the
        // profile.
        moreDialog.dismiss();
        // Items are matched on their localized text, so the strings here must be the same resource
        // ids that buildMoreActions adds.
        if (mActivity.getResources().getString(R.string.add_to_friend).equals(title)) {

            if (null == user) {
                AtworkDebugLogger.d(TAG, "user is null");
                return;
            }

            // The add-friend page URL is a format string from ApiConfig filled with the target's
            // user id and domain, in that order.
            String url = String.format(ApiConfig.getInstance().getAddFriendUrl(), mUserId, user.mDomainId);
            WebViewControlAction controlAction = WebViewControlAction.newAction().setUrl(url).setNeedShare(false);
            Intent intent = WebViewActivity.getIntent(getActivity(), controlAction);
            getActivity().startActivity(intent);

        } else if (getResources().getString(R.string.dismiss_to_friend).equals(title)) {
            // Unfriending runs only after the user confirms the simple alert.
            new AtworkAlertDialog(getContext(), AtworkAlertDialog.Type.SIMPLE).setContent(R.string.ask_to_dismiss_friend).setOnConfirmListener(this::dismissFriend).show();

        } else if (getResources().getString(R.string.send_my_card).equals(title)) {
            // The card is built from the viewed user but sent in the logged-in user's name, so the
            // login user is loaded first.
            AtworkApplication.getLoginUser(new UserApi.UserCallback() {
                @Override
                public void onSuccess(@NonNull User loginUser) {
                    ArticleItem item = new ArticleItem();
                    item.setBusinessCardData(user);
                    ShareChatMessage chatMessage = ShareChatMessage.newSendShareMessage(item, loginUser.mUserId, loginUser.mDomainId, loginUser.getShowName(), loginUser.mAvatar, ParticipantType.User, BodyType.Share, ShareChatMessage.ShareType.BusinessCard);
                    List<ChatPostMessage> messages = new ArrayList<>();
                    messages.add(chatMessage);
                    TransferMessageControlAction controlAction = new TransferMessageControlAction();
                    controlAction.setSendMessageList(messages);
                    // SEND mode lets the user pick recipients for the prepared card message on the
                    // transfer screen.
                    controlAction.setTransferMessageMode(TransferMessageMode.SEND);
                    Intent intent = TransferMessageActivity.Companion.newIntent(AtworkApplication.baseContext, controlAction);
                    PersonalInfoFragment.this.startActivity(intent);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // A login user lookup failure only reports the error; nothing is sent.
                    ErrorHandleUtil.handleError(errorCode, errorMsg);
                }
            });

        } else if (getResources().getString(R.string.invite_join_my_org).equals(title)) {
            // Goes through the chat-permission check before the organization list is offered.
            requestInviteToOrg();

        } else if (getResources().getString(R.string.sync_contact_to_mobile).equals(title)) {
            syncContactsToPhone();
        }
    }

    /**
     * 解除好友
     */
    private void dismissFriend(AlertDialogListener alertDialogListener) {
        // The loading dialog is closed in both callbacks.
        loadingDialog.show();
        UserManager.getInstance().removeFriend(getActivity(),
                user.mDomainId, mUserId, new UserManager.DismissFriendCallback() {
                    @Override
                    public void onFail(int resultCode, String errorMsg) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(R.string.dismiss_friend_fail);
                    }

                    @Override
                    public void onSuccess() {
                        loadingDialog.dismiss();
                        // Success can arrive after the page is gone; the toast and the favourite
                        // refresh need a live fragment.
                        if (isAdded()) {
                            ToastUtil.showToast(R.string.dismiss_friend_success);
                            // Asks again whether the contact is still a friend, which updates the
                            // star and the menu.
                            refreshFavorState();
                        }
                    }
                });
    }

    /**
     * 显示邀请组织操作选择菜单
     */
    private void showOrgPicker() {
        // Item i of the names array matches item i of orgs, so showOrgChoices can find the
        // organization again by its name.
        List<Organization> orgs = OrganizationStore.getInstance().loadLocalOrganizations(getActivity());
        String[] organizations = new String[orgs.size()];
        for (int i = 0; i < orgs.size(); i++) {
            Organization org = orgs.get(i);
            if (null != org && !StringUtils.isEmpty(org.mName)) {
                organizations[i] = org.mName;
            }
        }
        // An empty local list means there is nothing to pick, so no dialog opens.
        if (organizations.length == 0) {
            return;
        }
        showOrgChoices(organizations, orgs);
    }

    private void initData() {
        // Registered users get the full load chain; the loading dialog is created only on this
        // path.
        if (registered) {
            loadingDialog = new LoadingDialog(getActivity());
            fillUserInfo();
            loadOrganizations();
        } else {
            // An unregistered contact cannot be messaged, favourited or looked up, so only the
            // invite button is kept and it is relabelled as an SMS invite.
            moreText.setVisibility(View.GONE);
            favorImage.setVisibility(View.GONE);
            readColleagueText.setVisibility(View.GONE);
            sendMessageText.setVisibility(View.VISIBLE);
            sendMessageText.setText(getResources().getString(R.string.personal_invite_by_send_msg));
            accountNameText.setText(user.mName);
            showMobileInfo();
        }
    }

    private void fillUserInfo() {
        // Falls back to the phone number when the display name is empty.
        accountNameText.setText(TextUtils.isEmpty(user.getShowName())? user.mPhone : user.getShowName());
        refreshAvatar();
        // Hidden by default; shown only when the domain allows gender and mGender is "male" or
        // "female", compared without case.
        genderImage.setVisibility(View.GONE);
        if (DomainSettingsManager.getInstance().isGenderVisible()) {
            if ("male".equalsIgnoreCase(user.mGender)) {
                genderImage.setBackgroundResource(R.mipmap.icon_gender_male);
                genderImage.setVisibility(View.VISIBLE);
            }

            if ("female".equalsIgnoreCase(user.mGender)) {
                genderImage.setBackgroundResource(R.mipmap.icon_gender_female);
                genderImage.setVisibility(View.VISIBLE);
            }
        }
        updateAccountStatus();
    }

    /**
     * 加载用户所在的组织信息
     */
    private void loadOrganizations() {
        // Viewing one's own profile removes the send button, its bottom padding and the favourite
        // star, and marks isSelf for the menu.
        if (!TextUtils.isEmpty(mUserId) && User.isCurrentUser(getActivity(), mUserId)) {
            sendMessageText.setVisibility(View.GONE);
            scrollView.setPadding(0, 0, 0, 10);
            favorImage.setVisibility(View.GONE);
            isSelf = true;
        }
        // Start of the load chain: organizations, then employees, then the user fetch.
        OrganizationManager.getInstance().queryUserOrganizations(mUserId, this::onOrganizationsLoaded);
    }

    private void onOrganizationsLoaded(List<Organization> list) {
        // Appends, so the employee query gets the org codes of every organization returned.
        organizations.addAll(list);
        loadEmployees();
    }

    private void loadEmployees() {
        // Asks for this user's employee records in exactly the loaded organizations.
        EmployeeStore.getInstance().queryEmployees(mUserId, Organization.toOrgCodes(organizations), this::onEmployeesLoaded);
    }

    private void onEmployeesLoaded(List<Employee> employeeList) {
        // Data is dropped when the fragment has been detached while the query ran.
        if (isAdded()) {
            employees.clear();
            employees.addAll(employeeList);
            for (Employee employee : employees) {
                // Gives each employee the name and sort order of its organization, matched on
                // orgCode without case; an employee whose code matches none keeps no org info.
                for (Organization organization : organizations) {
                    if (organization.mOrgCode.equalsIgnoreCase(employee.orgCode)) {
                        employee.setOrgInfo(organization.mName, organization.mSortOrder);
                        break; // break as soon as the corresponding orgCode is found
                    }
                }
            }
            // Sorts by Employee's natural order, after the org data has been set on each employee.
            Collections.sort(employees);

            refreshTabs();
            // The server fetch starts only after the local records are shown.
            fetchUserInfo();
        }
    }


    private void refreshFavorState() {
        // One's own profile never shows the star, so the friend query is skipped.
        if(isSelf){
            favorImage.setVisibility(View.GONE);
            refreshMoreVisibility();
        } else {
            UserManager.getInstance().checkIsFriend(mUserId, this::onFavorStateLoaded);
        }
    }

    private void onFavorStateLoaded(boolean isFriend) {
        if (isAdded()) {
            // The star is hidden only when the contact is neither a friend nor in any
            // organization; one of the two is enough to show it.
            if (!isFriend && CollectionUtils.isEmpty(organizations)) {
                favorImage.setVisibility(View.GONE);
            } else {
                favorImage.setVisibility(View.VISIBLE);
            }
            this.isFriend = isFriend;
            refreshMoreVisibility();
        }
    }

    private void refreshMoreVisibility(){
        // Builds the full action list only to test whether it is empty, which also refreshes
        // pendingContactInfo as a side effect.
        if(isSelf || CollectionUtils.isEmpty(buildMoreActions())){
            moreText.setVisibility(View.GONE);
        } else {
            moreText.setVisibility(View.VISIBLE);
        }
    }

    private void refreshTabs() {
        // The star and the tabs are refreshed together whenever the employee list may have
        // changed.
        refreshFavorState();
        updateTabVisibility();
    }

    private void updateTabVisibility() {
        // With no employee records the pager and tab strip are hidden and the info block is shown
        // in their place.
        if (hasNoEmployees()) {
            setTabsVisible(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            setTabsVisible(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            // Sorted again because the cache path fills the list without sorting.
            Collections.sort(employees);
            // notifyDataSetChanged makes the linked TabLayout rebuild its tabs, which resets its
            // scroll; the offset is saved so the strip does not jump.
            savedScrollX = tabLayout.getScrollX();
            viewPagerAdapter.notifyDataSetChanged();
            setupTabViews();
            tabLayout.scrollTo(savedScrollX, 0);
            // The current page is measured after a short delay so the new pages have been laid out
            // and can be found by tag.
            viewPager.postDelayed(() -> {
                refreshCurrentPage();
            }, 500);
        }
    }

    private void refreshCurrentPage(){
        // Fits the pager height to the page tagged with the current index.
        viewPager.measureCurrentView(viewPager.findViewWithTag(EmployeeViewPager.TAG + viewPager.getCurrentItem()));
    }

    private void setupTabViews() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // Rebuilt tabs lose their custom views, so each one gets the adapter's tab view
                // again.
                tab.setCustomView(viewPagerAdapter.getTabView(getActivity(), i));
                // Selecting the saved page also runs the tab listener, which colours the tab and
                // resizes the pager.
                if (currentPage == i) {
                    tab.select();
                }
            }
        }
    }

    private void setTabsVisible(int visibility) {
        tabLayout.setVisibility(visibility);
        // The divider above the tabs follows the tabs' visibility.
        lineView.setVisibility(visibility);
        viewPager.setVisibility(visibility);
    }

    private void loadEmployeesFromCache() {
        // Reads the user's organizations and employee records from the local store; this runs
        // after each server user fetch and as the fallback when it fails.
        EmployeeManager.getInstance().queryUserEmployees(AtworkApplication.baseContext, mUserId, new EmployeeManager.EmployeeListCallback() {
            @Override
            public void onLoaded(List<Organization> orgList, List<Employee> employeeList) {
                if (isAdded()) {
                    // An empty cache result keeps the current lists, so records already shown are
                    // not wiped.
                    if (!CollectionUtils.isEmpty(employeeList)) {
                        employees.clear();
                        organizations.clear();
                        employees.addAll(employeeList);
                        organizations.addAll(orgList);
                    }
                    // Redraws even when nothing changed, so the star and tabs still reflect the
                    // current lists.
                    refreshTabs();
                }
                // Set even if the fragment has detached, marking that the cache has answered at
                // least once.
                employeesLoaded = true;
            }

            @Override
            public void onLoadFailed() {
                //do nothing
            }
        });
    }

    private void refreshAvatar() {
        // An uninitialized account gets a fixed placeholder and no online tint.
        if (user.isInitialized()) {
            updateAvatarOnlineTint();
            // -1 is passed as the second option value alongside the default photo placeholder.
            ImageLoaderUtil.displayImage(user.mAvatar,
                    avatarImage,
                    ImageLoaderUtil.getImageOptions(R.mipmap.default_photo, -1));

        } else {
            avatarImage.setImageResource(R.mipmap.avatar_not_initialize);
        }
    }


    private void updateAvatarOnlineTint() {
        if (DomainSettingsManager.getInstance().isOnlineStatusEnabled()) {
            // Offline users in a domain with online status get a greyscale avatar; in every other
            // case any filter is removed.
            if (!OnlineStatusManager.getInstance().isOnline(mUserId)) {
                ColorMatrix greyMatrix = new ColorMatrix();
                // Saturation 0 turns every pixel into its grey value.
                greyMatrix.setSaturation(0);
                ColorMatrixColorFilter greyFilter = new ColorMatrixColorFilter(greyMatrix);
                avatarImage.setColorFilter(greyFilter);
                return;
            }
        }
        avatarImage.clearColorFilter();
    }

    private void updateAccountStatus() {
        // When the account is initialized or has no status text, the status label keeps its space
        // but is hidden, and the "not online" label appears only if online status is on and the
        // user is offline.
        if (user.isInitialized() || StringUtils.isEmpty(user.mStatus)) {
            accountStatusText.setVisibility(View.INVISIBLE);
            accountNotOnlineText.setVisibility(DomainSettingsManager.getInstance().isOnlineStatusEnabled() &&
                    !OnlineStatusManager.getInstance().isOnline(mUserId) ? View.VISIBLE : View.GONE);
        } else {
            // Otherwise the status label is shown and the "not online" label is hidden.
            accountStatusText.setVisibility(View.VISIBLE);
            accountNotOnlineText.setVisibility(View.GONE);
        }
    }

    private void fetchUserInfo() {
        // 对用户信息进行同步
        UserManager.getInstance().queryUserInfo(getContext(), mUserId, user.mDomainId, new UserApi.UserListCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                // A token error is handled elsewhere and ends here; other errors are reported and
                // the page falls back to the local employee cache.
                if (!ErrorHandleUtil.handleTokenError(errorCode, errorMsg)) {
                    ErrorHandleUtil.handleError(errorCode, errorMsg);
                    loadEmployeesFromCache();
                }
            }

            @Override
            public void onSuccess(Object... objects) {
                // The first result is taken to be the refreshed User; it replaces the local copy
                // and the online status.
                user = (User) objects[0];
                UserManager.getInstance().updateLocalUser(user);
                OnlineStatusManager.getInstance().setOnline(user.mUserId, user.isOnline());
                // Name, avatar and status are redrawn from the fresh data before the employee
                // records are reloaded from the cache.
                fillUserInfo();
                loadEmployeesFromCache();

                // Open sessions and chat headers show this user's name and avatar, so they are
                // refreshed and told the user changed.
                ChatRefresher.refreshSessions();
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("refresh_chat_info"));
                ChatRefresher.updateSessionUser(mActivity, user);


            }
        });
    }

    private void registerListener() {
        moreText.setOnClickListener(this::onMoreClick);

        favorImage.setOnClickListener(v -> {
            // The star toggles against the local favourite cache: a cached user is removed, anyone
            // else goes through the permission check before being added.
            if(SelectedUserCache.getInstance().containsKey(mUserId)){
                removeFavor();
            } else {
                requestAddFavor();
            }
        });

        titleIcon.setOnClickListener(this::onTitleIconClick);

        sendMessageText.setOnClickListener(this::onSendMessageClick);

        avatarImage.setOnClickListener(this::onAvatarClick);

        readColleagueText.setOnClickListener(PersonalInfoFragment::onColleagueClick);
    }

    private void onMoreClick(View v) {
        // Clicks within 2000 ms of the last one are ignored, so the menu dialog is not shown
        // twice.
        if (!ClickUtils.isFastClick(2000)) {
            showMoreMenu();
        }
    }

    private void onTitleIconClick(View v) {
        finish();
    }

    private static void onColleagueClick(View v) {
    }

    /**
     * 发起会话按钮，非注册用户则发送短信邀请
     */
    private void onSendMessageClick(View v) {
        // Registered users open a chat after the permission check; others are invited by SMS.
        if (registered) {
            requestSendMessage();

        } else {
            DomainSettings domainSetting = AtworkApplication.getDomainSetting();
            // With no domain settings there is no download link to send, so the SMS is not
            // composed.
            if (null != domainSetting) {
                // The invite text puts the app name and the domain's download URL into the
                // using_send_msg string.
                String content = getString(R.string.using_send_msg, getString(R.string.app_name), domainSetting.getDownloadUrl());
                FileOpenUtils.sendSms(mActivity, user.mPhone, content);
            }
        }
    }

    private void onAvatarClick(View v) {
        // The preview opens only for an initialized account with an avatar set.
        if (!StringUtils.isEmpty(user.mAvatar) && user.isInitialized()) {
            startActivity(UserAvatarPreviewActivity.getIntent(getActivity(), user.mAvatar));
        }
    }

    /**
     * 聊天权限校验回调, 处理失败提示并关闭加载框
     */
    static class TalkAuthCallback implements Function1<CheckTalkAuthResult, Unit> {
        private WeakReference<PersonalInfoFragment> fragmentRef;

        public TalkAuthCallback(PersonalInfoFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public Unit invoke(CheckTalkAuthResult authResult) {
            return handleTalkAuth(authResult);
        }

        public Unit handleTalkAuth(CheckTalkAuthResult authResult){
            PersonalInfoFragment fragment = fragmentRef.get();

            switch (authResult) {
                // Both the definite and the possible refusal show the domain's own "cannot talk"
                // tip.
                case CANNOT_TALK:
                case MAY_NOT_TALK:
                    ToastUtil.showToast(DomainSettingsManager.getInstance().getCannotTalkTip());
                    break;
                case NETWORK_FAILED:
                    ToastUtil.showToast(R.string.network_not_avaluable);
                    break;
                // CAN_TALK and any other outcome show no message; subclasses act on CAN_TALK after
                // calling this.
                default:
                    break;
            }

            // The loading dialog that checkTalkAuth showed is closed for every outcome.
            if (null != fragment) {
                fragment.getLoadingDialog().dismiss();
            }

            return null;
        }
    }

    private void requestAddFavor() {
        // Favouriting needs chat permission too; removing a favourite does not.
        checkTalkAuth(new TalkAuthCallback(this){
            @Override
            public Unit handleTalkAuth(CheckTalkAuthResult authResult) {
                super.handleTalkAuth(authResult);
                // Calls super first so the dialog closes and failure toasts appear before the add
                // runs.
                if (CheckTalkAuthResult.CAN_TALK == authResult) {
                    addFavor();
                }
                return Unit.INSTANCE;
            }
        });
    }

    private void requestSendMessage() {
        checkTalkAuth(new TalkAuthCallback(this){
            @Override
            public Unit handleTalkAuth(CheckTalkAuthResult authResult) {
                super.handleTalkAuth(authResult);
                if (CheckTalkAuthResult.CAN_TALK == authResult) {
                    // Only a CAN_TALK result opens the chat; other results stop after the toast.
                    openChat();
                }
                return Unit.INSTANCE;
            }
        });

    }

    private void requestInviteToOrg() {
        checkTalkAuth(new TalkAuthCallback(this){
            @Override
            public Unit handleTalkAuth(CheckTalkAuthResult authResult) {
                super.handleTalkAuth(authResult);
                if (CheckTalkAuthResult.CAN_TALK == authResult) {
                    // The organization picker opens only when chatting with this user is allowed.
                    showOrgPicker();
                }
                return Unit.INSTANCE;
            }
        });

    }

    private void checkTalkAuth(TalkAuthCallback callback) {
        // The check is based on employee records; if none are held yet and the cache has never
        // answered, the network message is shown and the cache is loaded for the next try.
        if (CollectionUtils.isEmpty(employees) && !employeesLoaded) {
            toast(R.string.network_not_avaluable);
            loadEmployeesFromCache();

        } else {
            // Uses the shared dialog, which needs initData's registered branch to have created it.
            loadingDialog.show();
            // Passes the records and both ids to the checker, which reports its result to the
            // callback.
            TalkAuthChecker.INSTANCE.checkTalkAuth(employees, mUserId, mDomainId, callback);
        }
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    private void openChat() {
        // Permission results arrive later, so the page may be detached by then.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        //创建单聊会话
        SessionBuilder builder = SessionBuilder.create(SessionType.User, user);
        // The session is registered before the chat screen opens, so the screen finds it by the
        // user id.
        SessionManager.getInstance().enterSession(builder);

        Intent intent = ChatDetailActivity.getIntent(activity, mUserId);
        intent.putExtra("return_back", returnBack);
        startActivity(intent);
    }

    /**
     * 显示更多菜单
     */
    private void showMoreMenu() {
        List<String> actions = buildMoreActions();

        // Items are replaced on every open, so the menu follows the current friend state and tab.
        moreDialog.setMoreItems(actions.toArray(new String[actions.size()]));
        if (!CollectionUtils.isEmpty(actions)) {
            String firstAction = actions.get(0);
            // "Dismiss friend" can only come first, when friends are enabled and the contact is a
            // friend; that item alone is red.
            if (getString(R.string.dismiss_to_friend).equals(firstAction)) {
                moreDialog.setItemTextColor(0, ContextCompat.getColor(getActivity(), R.color.red_lock));
            } else {
                moreDialog.setItemTextColor(0, ContextCompat.getColor(getActivity(), R.color.common_text_color));
            }
            // A detached fragment has no child manager to host the dialog.
            if (isAdded()) {
                moreDialog.show(getChildFragmentManager(), "show_more");
            }
        }
    }

    @NonNull
    private List<String> buildMoreActions() {
        List<String> actions = new ArrayList<>();
        // One's own profile offers only contact sync, with no checks; pendingContactInfo is left
        // as it was.
        if (isSelf) {
            actions.add(getString(R.string.sync_contact_to_mobile));
            return actions;
        }

        if (DomainSettingsManager.getInstance().isFriendEnabled()) {
            if(isFriend){
                actions.add(getString(R.string.dismiss_to_friend));
            } else {
                actions.add(getString(R.string.add_to_friend));
            }

        }
        if (DomainSettingsManager.getInstance().isOrgInviteEnabled()) {
            actions.add(getString(R.string.invite_join_my_org));
        }

        if (canSendCard()) {
            actions.add(getString(R.string.send_my_card));
        }

        //仅当用户手机号有效，或者所有中包含手机号码时方可
        boolean canSync = false;
        // A sync level below zero turns contact sync off; from zero upward the item is added and
        // then kept only if there is a number to write.
        if (DomainSettingsManager.getInstance().getContactSyncLevel() >= 0) {
            actions.add(getString(R.string.sync_contact_to_mobile));
            // Without employee records only the account's own phone number can be synced.
            if (hasNoEmployees()) {
                if (!StringUtils.isEmpty(user.mPhone)) {
                    pendingContactInfo = new ContactInfo(user.getShowName(), user.mPhone);
                    canSync = true;
                }
                // Inviting needs an organization chosen in the current settings; without one the
                // invite item is removed.
                if (StringUtils.isEmpty(AgreementSettings.getInstance().getCurrentOrg(getActivity()))) {
                    actions.remove(getString(R.string.invite_join_my_org));
                }

            } else {
                // With records, the employee behind the selected tab supplies every phone number
                // and IM entry for the contact.
                Employee employee = getCurrentEmployee();
                if (null != employee) {
                    List<String> numbers = DataSchemaUtil.getPhoneNumbers(employee);
                    if (!CollectionUtils.isEmpty(numbers)) {
                        List ims = new ArrayList();
                        List employeeIms = DataSchemaUtil.getIms(employee);
                        if (!CollectionUtils.isEmpty(employeeIms)) {
                            ims.addAll(employeeIms);
                        }
                        pendingContactInfo = new ContactInfo(employee.getShowName(), numbers, ims);
                        canSync = true;
                    }
                }
            }

            // No usable number removes the sync item and clears the data, so a stale contact
            // cannot be written.
            if (!canSync) {
                actions.remove(getString(R.string.sync_contact_to_mobile));
                pendingContactInfo = null;
            }
        }
        return actions;
    }

    private boolean canSendCard() {
        Employee employee = getCurrentEmployee();
        boolean canSend = true;
        // Before any record is known the card can be sent only once the cache has answered; in an
        // organization that limits seniors, senior employees' cards cannot be sent; all other
        // cases allow it.
        if (null == employee) {
            canSend = employeesLoaded;
        } else if (OrgRegistryManager.getInstance().isSeniorLimited(getActivity(), employee.orgCode)) {
            canSend = !employee.senior;
        }
        return canSend;
    }

    @Nullable
    private Employee getCurrentEmployee() {
        if (hasNoEmployees()) {
            return null;
        }
        // -1 means no tab is selected yet, which is treated as the first record.
        int currentIndex = tabLayout.getSelectedTabPosition();
        if (-1 == currentIndex) {
            currentIndex = 0;
        }
        // Tab positions match list indexes because the adapter shows this same list.
        return employees.get(currentIndex);
    }

    private boolean hasNoEmployees() {
        return CollectionUtils.isEmpty(employees);
    }

    private void showOrgChoices(final String[] choices, List<Organization> organizations) {
        MoreMenuDialog orgDialog = new MoreMenuDialog();
        // Each organization name becomes one dialog item.
        orgDialog.setMoreItems((choices));
        // The tapped name is looked up again in the list, and the dialog is passed on so it can
        // close after a successful send.
        orgDialog.setOnItemClickListener(title -> inviteToOrganization(organizations, orgDialog, title));
        orgDialog.show(getChildFragmentManager(), "show_more");
    }

    private void inviteToOrganization(List organizationList, MoreMenuDialog dialog, String orgName) {

        // The invite is built in the logged-in user's name, so that user is loaded first.
        AtworkApplication.getLoginUser(new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User inviter) {
                for (Organization org : (List<Organization>) organizationList) {
                    // The first organization whose name equals the chosen text is used; the loop
                    // stops there.
                    if (null != org.mName && org.mName.equals(orgName)) {
                        ArticleItem item = new ArticleItem();
                        item.setOrgInviteData(org);
                        // The inviter's own employee record in that organization gives the display
                        // name used in the invite text.
                        EmployeeManager.getInstance().queryEmployee(mActivity, inviter.mUserId, org.mOrgCode, new EmployeeApi.EmployeeCallback() {
                            @Override
                            public void onSuccess(@NonNull Employee employee) {
                                item.mDescription = EmployeeManager.getInstance().getOrgInviteDescription(mActivity, org.mOwner, org.mName, inviter.mUserId, employee.getShowName());
                                item.mOrgInviterName = employee.getShowName();

                                ShareChatMessage textChatMessage = ShareChatMessage.newSendShareMessage(item, inviter.mUserId, inviter.mDomainId, inviter.getShowName(), inviter.mAvatar, ParticipantType.User, BodyType.Share, ShareChatMessage.ShareType.OrgInviteBody);
                                // Addresses the message from the inviter to this contact in this
                                // contact's domain, as a user-to-user chat.
                                textChatMessage.reGenerate(mActivity, inviter.mUserId, mUserId, user.mDomainId, ParticipantType.User, ParticipantType.User, textChatMessage.mBodyType, null, user, inviter.getShowName(), inviter.mAvatar);
                                List<ChatPostMessage> messages = new ArrayList<>();
                                messages.add(textChatMessage);
                                SessionBuilder builder = SessionBuilder.create(SessionType.User, user);
                                SessionManager.getInstance().enterSession(builder);
                                // The chat opens with the invite already queued to send; the
                                // picker closes only here, so on failure it stays open.
                                startActivity(ChatDetailActivity.getIntentWithMessages(mActivity, mUserId, messages));
                                dialog.dismiss();
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                // Failures while looking up the employee are only reported.
                                ErrorHandleUtil.handleBaseError(errorCode, errorMsg);
                            }
                        });
                        break;
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    private void syncContactsToPhone() {
        // Write permission is asked first and read permission only after it is granted; a refusal
        // at either step shows the denied-permission notice and nothing is written.
        CacheStore.getInstance().requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, new PermissionCallback() {
            @Override
            public void onGranted() {
                CacheStore.getInstance().requestPermissions(PersonalInfoFragment.this, new String[]{Manifest.permission.READ_CONTACTS}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        writeContacts();
                    }

                    @Override
                    public void onDenied(String deniedPermission) {
                        KeyboardUtils.showPermissionDenied(getContext(), deniedPermission);
                    }
                });
            }

            @Override
            public void onDenied(String deniedPermission) {
                KeyboardUtils.showPermissionDenied(getContext(), deniedPermission);
            }
        });
    }

    private void writeContacts() {
        // Writes the contact that buildMoreActions prepared when the menu was built.
        ContentResolver resolver = getActivity().getContentResolver();
        ContactSyncHelper contactSyncHelper = new ContactSyncHelper(resolver);
        // The helper's boolean result decides which toast is shown.
        if (contactSyncHelper.syncContact(pendingContactInfo)) {
            ToastUtil.showToast(getResources().getString(R.string.sync_success));
        } else {
            ToastUtil.showToast(getResources().getString(R.string.sync_fail));
        }
    }

    /**
     * 取消关注
     */
    private void removeFavor() {
        UserManager.getInstance().setFavorite(mActivity, user, false, new UserApi.UserUpdateCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // A failure that handleBaseError does not handle is shown as a database error.
                if (!ErrorHandleUtil.handleBaseError(errorCode, errorMsg)) {
                    ToastUtil.showToast(R.string.database_error);
                }
            }

            @Override
            public void success() {
                // The local favourite cache is updated so the star toggle and onStart see the
                // change.
                SelectedUserCache.getInstance().removeUser(user);

                // The toast reads resources, which needs an attached activity; the star image is
                // changed either way.
                if (null != getActivity()) {
                    ToastUtil.showToast(getResources().getString(R.string.contact_remove_success));
                }
                favorImage.setImageResource(R.mipmap.icon_fav_off);
            }
        });
    }

    /**
     * 关注
     */
    private void addFavor() {
        UserManager.getInstance().setFavorite(mActivity, user, true, new UserApi.UserUpdateCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (!ErrorHandleUtil.handleBaseError(errorCode, errorMsg)) {
                    ToastUtil.showToast(R.string.database_error);
                }
            }

            @Override
            public void success() {
                // Kept in step with the server so the next star tap removes the favourite.
                SelectedUserCache.getInstance().addUser(user);

                ToastUtil.showToast(R.string.contact_add_success);
                // The filled star marks the user as a favourite, the same icon onStart sets from
                // the cache.
                favorImage.setImageResource(R.mipmap.icon_fav_hover);
            }
        });
    }

    private void showMobileInfo() {
        if (null != infoLayout) {
            // Cleared first so calling this again does not add a second phone row.
            infoLayout.removeAllViews();
        }
        if (!TextUtils.isEmpty(user.mPhone)) {
            DataSchema dataSchema = new DataSchema();
            // A local schema is made for the phone row so it takes the mobile-phone path in
            // dispatchInfoAction.
            dataSchema.type = Employee.InfoType.MOBILE_PHONE.toString();
            dataSchema.mOpsable = false;
            dataSchema.mAlias = getString(R.string.personal_info_mobile);
            addInfoItem(dataSchema, user.mPhone);
        }
    }

    private void addInfoItem(DataSchema dataSchema, String info) {
        // Each added row makes the block visible, so it shows as soon as it has content.
        infoLayout.setVisibility(View.VISIBLE);
        ContactInfoItemView itemView = new ContactInfoItemView(mActivity);
        itemView.setInfoData(dataSchema, info);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoLayout.addView(itemView, layoutParams);
        dispatchInfoAction(itemView, dataSchema, info);
    }

    private void dispatchInfoAction(ContactInfoItemView contactInfoItemView, DataSchema dataSchema, String info) {
        // Rows are wired by type: mobile numbers get SMS as well, landlines get the fragment,
        // email gets the activity, and other types get no action.
        if (Employee.InfoType.MOBILE_PHONE.equalsIgnoreCase(dataSchema.type)) {
            contactInfoItemView.bindFragmentWithSms(this, info);
        } else if (Employee.InfoType.TEL_PHONE.equalsIgnoreCase(dataSchema.type)) {
            contactInfoItemView.bindFragment(this, info);
        } else if (Employee.InfoType.EMAIL.equalsIgnoreCase(dataSchema.type)) {
            contactInfoItemView.bindActivity(mActivity, info);
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Closes the page; the false result is handed back to the base fragment's back handling.
        finish();
        return false;
    }
}

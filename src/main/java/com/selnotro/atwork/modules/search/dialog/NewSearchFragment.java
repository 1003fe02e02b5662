/*
 * Drives a tabbed search screen. The arguments choose which content categories get a page, and an
 * all-categories page is added. Typing, the keyboard's search key, the search label or a page
 * change each start a search for the current page's category. Each search gets a fresh random id
 * and is run by a SearchTask posted 800 ms later; the task and every asynchronous callback drop
 * their work unless that id is still the latest. Results go to the pager adapter per category and
 * are recorded in resultMap. View refreshes are batched into one pass 300 ms after the first
 * result of a batch.
 */
package com.selnotro.atwork.modules.search.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.recyclerview.layoutManager.FlowLayoutManager;
import com.selnotro.atwork.store.DiscussionStore;
import com.selnotro.atwork.store.UserStore;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.ModelUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.OnlineStatusManager;
import com.selnotro.atwork.manager.model.SearchOptionsBuilder;
import com.selnotro.atwork.modules.app.manager.AppSearcher;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.chat.service.BingMessageService;
import com.selnotro.atwork.modules.chat.service.ChatMessageService;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.modules.search.adapter.SearchPagerAdapter2;
import com.selnotro.atwork.modules.search.adapter.SearchWelcomeAdapter;
import com.selnotro.atwork.modules.search.activity.NewSearchActivity;
import com.selnotro.atwork.modules.search.model.NewSearchControlAction;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchContent;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NewSearchFragment extends BaseFragment {

    /**
     * Id of the latest search. SearchTask.run and every result callback compare their id to it and
     * give up once it has changed, so any new search, even with an empty keyword, makes all
     * earlier ones stale.
     */
    private String searchRequestId;

    private SelectToHandleAction selectAction;

    /**
     * When true, filterList drops the logged-in user from user results; it is set from the control
     * action's filter-me flag.
     */
    private boolean excludeSelf = false;

    private TabLayout tabLayout;

    private RecyclerView welcomeList;

    private SearchWelcomeAdapter tagAdapter;

    private EditText searchEdit;

    private ImageView cancelButton;

    private RelativeLayout welcomeLayout;

    private View resultView;

    private View noResultView;

    private ViewPager resultPager;

    private SearchPagerAdapter2 pagerAdapter;

    /**
     * Categories with a page, in argument order, with the first SEARCH_DEVICE removed and
     * SEARCH_ALL last; currentContent maps pager positions onto this array.
     */
    private SearchContent[] searchContents;

    private TextView searchLabel;

    private View backView;

    private boolean searchPending;

    private NewSearchControlAction controlAction;

    private SearchAction searchAction = SearchAction.DEFAULT;

    /**
     * Pager position of the selected page, kept by the page-change listener; read by
     * currentContent, and by setupTabViews to pick the tab selected at setup.
     */
    private int currentTab = 0;

    /**
     * Runs the delayed SearchTask posts.
     */
    private Handler mHandler = new Handler();

    /**
     * Per category: null while unknown or in progress, TRUE once a finished search returned items,
     * FALSE once it finished empty; showResults reads it.
     */
    private Map<SearchContent, Boolean> resultMap = new HashMap<>();

    private SearchTask searchTask;

    /**
     * Set while a refresh is already posted, so further results within the 300 ms wait join that
     * refresh instead of scheduling another.
     */
    private boolean updatePending = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_new, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Listeners are attached before initData fills searchContents; the page-change listener
        // reaches currentContent, which needs that array, only when a page is selected.
        super.onViewCreated(view, savedInstanceState);
        registerListener();
        initData();
        initViews();
    }


    private void initViews() {
        // Welcome tags show the available categories in a flow layout.
        tagAdapter = new SearchWelcomeAdapter(getActivity(), searchContents);
        FlowLayoutManager manager = new FlowLayoutManager();
        manager.setAutoMeasureEnabled(true);
        welcomeList.setLayoutManager(manager);
        welcomeList.setAdapter(tagAdapter);

        pagerAdapter = new SearchPagerAdapter2(getActivity());
        pagerAdapter.initPages(searchContents);
        pagerAdapter.setSearchAction(searchAction);
        pagerAdapter.setSelectToHandleAction(selectAction);
        // Scrolling a result list hides the soft keyboard.
        pagerAdapter.setScrollListener(this::hideKeyboard);
        resultPager.setAdapter(pagerAdapter);

        // setupWithViewPager builds one tab per adapter page, so setupTabViews runs after it to
        // give those tabs custom views.
        tabLayout.setupWithViewPager(resultPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Unselected tab text is grey, selected tab text is black.
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.common_text_color_999), ContextCompat.getColor(getContext(), R.color.common_item_black));

        setupTabViews();

    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getActivity(), searchEdit);
    }

    @Override
    protected void findViews(View view) {
        backView = view.findViewById(R.id.title_bar_chat_search_back);
        searchEdit = view.findViewById(R.id.title_bar_chat_search_key);
        cancelButton = view.findViewById(R.id.title_bar_chat_search_cancel);
        searchLabel = view.findViewById(R.id.title_ba_search_label);
        welcomeList = view.findViewById(R.id.rv_welcome_list);
        welcomeLayout = view.findViewById(R.id.rl_search_welcome);
        tabLayout = view.findViewById(R.id.tabLayout_search);
        resultPager = view.findViewById(R.id.vp_search_result);
        noResultView = view.findViewById(R.id.ll_no_result);
        resultView = view.findViewById(R.id.rl_search_result);
    }

    private void initData() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            // All search settings come from this parcelable; without it the field defaults stay in
            // place.
            controlAction = bundle.getParcelable("DATA_NEW_SEARCH_CONTROL_ACTION");
            if (controlAction != null) {
                SearchContent[] items = controlAction.getSearchContents();
                if (items != null) {
                    List<SearchContent> searchItems = new ArrayList<>(Arrays.asList(items));
                    // Only the first SEARCH_DEVICE entry is removed, and SEARCH_ALL is always
                    // appended; the pager shows it as the first tab (see currentContent).
                    searchItems.remove(SearchContent.SEARCH_DEVICE);
                    searchItems.add(SearchContent.SEARCH_ALL);
                    searchContents = searchItems.toArray(new SearchContent[0]);
                }

                searchAction = controlAction.getSearchAction();
                selectAction = controlAction.getSelectToHandleAction();
                excludeSelf = controlAction.isFilterMe();
            }

        }

        if (selectAction != null) {
            FragmentActivity activity = getActivity();
            // The finish-chain tag is set only when a select-to-handle action was supplied and the
            // host is a NewSearchActivity.
            if (activity instanceof NewSearchActivity) {
                ((NewSearchActivity) activity).setFinishChainTag("TAG_HANDLE_SELECT_TO_ACTION");
            }
        }
    }

    private void setupTabViews() {
        // Gives each tab the adapter's view for its position and selects the tab at currentTab,
        // which is 0 on first setup.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View customView = pagerAdapter.createTabView(getActivity(), i);
                tab.setCustomView(customView);
                if (currentTab == i) {
                    tab.select();
                }
            }
        }
    }

    private void registerListener() {
        backView.setOnClickListener(this::onBackClick);

        resultPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching pages re-runs the current text against the new page's category, so a
                // page searches when it is shown.
                currentTab = position;
                search(searchEdit.getText().toString());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The custom tab views carry their own TextView (tv_custom), which this listener colors
        // directly: black when selected or reselected, grey when unselected, matching the colors
        // set in initViews.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView tabTextView = customView.findViewById(R.id.tv_custom);
                    tabTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_item_black));
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView tabTextView = customView.findViewById(R.id.tv_custom);
                    tabTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_item_black));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView tabTextView = customView.findViewById(R.id.tv_custom);
                    tabTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color_999));
                }
            }
        });

        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // The cancel button and the search label appear only while there is text.
                if (!StringUtils.isEmpty(s.toString())) {
                    cancelButton.setVisibility(View.VISIBLE);
                    showSearchLabel();
                } else {
                    cancelButton.setVisibility(View.GONE);
                    hideSearchLabel();
                }

                // Non-empty text searches here only with search-while-typing on; otherwise the
                // user presses the search key or label. Empty text always goes through, so search
                // replaces the request id and pending results become stale.
                if (!shouldSearch(s.toString())) {
                    return;
                }


                search(s.toString());


            }

        });


        // 软键盘 搜索事件
        searchEdit.setOnEditorActionListener(this::onEditorAction);

        searchLabel.setOnClickListener(this::onSearchLabelClick);

        cancelButton.setOnClickListener(v -> {
            // Clearing the text fires afterTextChanged with an empty string, which calls search
            // and invalidates pending tasks before resetSearch clears the pages.
            searchEdit.setText("");
            resetSearch();
        });
    }

    private void onBackClick(View v) {
        onBackPressed();
    }


    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the IME search action is consumed; it searches whatever the search-while-typing
        // setting is.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            KeyboardUtils.hideKeyboard(getActivity(), searchEdit);

            search(searchEdit.getText().toString());


            return true;
        }
        return false;
    }

    private void onSearchLabelClick(View v) {
        KeyboardUtils.hideKeyboard(getActivity(), searchEdit);

        search(searchEdit.getText().toString());
    }


    private boolean shouldSearch(String keyword) {

        // Empty text returns true so that search can invalidate earlier requests, although it
        // posts no task for it.
        if (StringUtils.isEmpty(keyword)) {
            return true;
        }

        if (AppConfig.searchConfig.isSearchWhileTyping()) {

            return true;
        }


        return false;
    }


    private void hideSearchLabel() {
        searchLabel.setVisibility(View.GONE);
    }

    private void showSearchLabel() {

        // The label is shown only when the config enables the search button; hideSearchLabel hides
        // it unconditionally.
        if (AppConfig.searchConfig.isShowSearchButton()) {

            searchLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean onBackPressed() {
        KeyboardUtils.hideKeyboard(getActivity(), searchEdit);
        finish();
        return false;
    }

    /**
     * This requires searchContents to be set from the arguments and currentTab to lie within its
     * length. The pager's first page is SEARCH_ALL, which searchContents holds last.
     */
    private SearchContent currentContent() {
        // Shifting by length - 1 moves position 0 to the last element: with contents {USER, APP,
        // ALL}, tab 0 gives (0 + 2) % 3 = 2, ALL, and tab 1 gives (1 + 2) % 3 = 0, USER.
        return searchContents[(currentTab + searchContents.length - 1) % searchContents.length];
    }

    private void search(String keyword) {
        // Each call replaces the id, so when typing quickly only the last search stays live.
        searchRequestId = UUID.randomUUID().toString();
        searchPending = true;

        // The current category's recorded state goes back to unknown before new results arrive.
        resultMap.put(currentContent(), null);

        // An empty keyword still refreshes the id and the state above, but posts no task.
        if (StringUtils.isEmpty(keyword)) {
            return;
        }

        searchTask = new SearchTask(searchRequestId, keyword, currentContent());
        // Earlier tasks stay queued; after the 800 ms delay each checks its id and only the latest
        // proceeds.
        mHandler.postDelayed(searchTask, 800);
    }

    private void resetSearch() {
        // All recorded states go back to unknown, the pages are emptied, the welcome view returns
        // and the pager goes to its first page, SEARCH_ALL.
        clearResults();
        pagerAdapter.clearData();
        welcomeLayout.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        resultPager.setCurrentItem(0);
    }

    private void filterList(List<ShowListItem> results) {
        // The list is changed in place: duplicates are removed via ModelUtil.filterDuplicates and
        // the caller's list refilled, then the logged-in user is dropped only when excludeSelf is
        // set.
        List<ShowListItem> checkedOutList = ModelUtil.filterDuplicates(results);

        results.clear();
        results.addAll(checkedOutList);
        if (!excludeSelf) {
            return;
        }

        removeCurrentUsers(results);
    }

    private void removeCurrentUsers(List<ShowListItem> targetUsers) {
        // Matches are gathered first and removed afterwards, since removing from the list inside
        // this for-each loop would throw ConcurrentModificationException.
        List<ShowListItem> excludeUsers = new ArrayList<>();
        for (ShowListItem itemUser : targetUsers) {

            boolean userIsCurrentLoginUser = User.isCurrentUser(AtworkApplication.baseContext, itemUser.getId());
            if (userIsCurrentLoginUser) {
                excludeUsers.add(itemUser);
            }
        }

        if (!CollectionUtils.isEmpty(excludeUsers)) {
            targetUsers.removeAll(excludeUsers);
        }
    }

    private void clearResults() {
        for (Map.Entry<SearchContent, Boolean> entry : resultMap.entrySet()) {
            entry.setValue(null);
        }
    }

    private <V> void recordResult(SearchContent content, List<V> list, boolean finish) {
        // Only a finished search sets the category's entry; an unfinished publish just schedules a
        // refresh.
        if (finish) {
            boolean isEmpty = CollectionUtils.isEmpty(list);
            resultMap.put(content, !isEmpty);
        }

        // A refresh is already posted and will show this data too.
        if (updatePending) {
            return;
        }

        updatePending = true;

        // Posting on the pager runs the refresh on the UI thread 300 ms after the first result of
        // the batch.
        resultPager.postDelayed(() -> {
            refreshResults();
        }, 300);
    }

    private void refreshResults() {
        notifyAdapter();
        showResults();
        // Clearing the flag last lets the next result schedule a new refresh.
        updatePending = false;
    }

    private void showResults() {
        SearchContent current = currentContent();
        boolean hasResult = false;
        for (Map.Entry<SearchContent, Boolean> entry : resultMap.entrySet()) {
            // On the SEARCH_ALL page any category with results counts; otherwise only the current
            // one. Example: on the APP page with {USER: TRUE, APP: FALSE}, the no-result view is
            // shown.
            if (Boolean.TRUE.equals(entry.getValue()) && (SearchContent.SEARCH_ALL == current || entry.getKey() == current)) {
                hasResult = true;
            }
        }
        noResultView.setVisibility(hasResult ? View.GONE : View.VISIBLE);
        resultView.setVisibility(hasResult ? View.VISIBLE : View.GONE);
        // The welcome view is hidden once any refresh has run.
        welcomeLayout.setVisibility(View.GONE);
    }

    private void notifyAdapter() {
        pagerAdapter.notifyDataSetChanged();
    }

    public void mergeUsers(List<ShowListItem> newDomainUsers) {
        List<ShowListItem> newUsers = new ArrayList<>();
        // Domain users whose id already appears in the adapter's user page are skipped and the
        // rest appended to that list; with 3 shown users and 5 domain results, 2 sharing ids, 3
        // are added. Each new user is compared with every shown one.
        List<ShowListItem> users = pagerAdapter.getItems(SearchContent.SEARCH_USER);
        for (ShowListItem newDomainUser : newDomainUsers) {
            boolean inDB = false;
            for (ShowListItem user : users) {
                if (newDomainUser.getId().equals(user.getId())) {
                    inDB = true;
                    break;
                }
            }

            if (!inDB) {
                newUsers.add(newDomainUser);
            }
        }

        users.addAll(newUsers);
        // The merged user page is recorded as a finished result.
        recordResult(SearchContent.SEARCH_USER, pagerAdapter.getItems(SearchContent.SEARCH_USER), true);
    }


    public void createDiscussion(@Nullable List<String> shadowUserIds, List<User> domainUsers) {
        // Nothing is loaded when there are no domain users, even if shadow ids were given.
        if (CollectionUtils.isEmpty(domainUsers)) {
            return;
        }
        List<String> allSearchUserIds = new ArrayList();
        allSearchUserIds.addAll(User.toUserIdList(domainUsers));
        if (!CollectionUtils.isEmpty(shadowUserIds)) {
            allSearchUserIds.addAll(shadowUserIds);
        }
        // Loads online status for the domain users plus the shadow ids; the callback only
        // refreshes the pager adapter.
        OnlineStatusManager.getInstance().loadOnlineStatusList(getActivity(), allSearchUserIds, this::onDiscussionCreated);

    }

    private void onDiscussionCreated(List discussionResults) {
        notifyAdapter();
    }


    /**
     * One scheduled search for a keyword and category. It keeps the id that search set; run and
     * each callback compare it, or the id the callback echoes, with searchRequestId and stop once
     * a newer search has begun.
     */
    public class SearchTask implements Runnable {
        private String searchId;
        private String keyword;
        private SearchContent content;

        public SearchTask(String searchId, String keyword, SearchContent content) {
            this.searchId = searchId;
            this.keyword = keyword;
            this.content = content;
        }


        @Override
        public void run() {
            // A newer search has started since this task was posted.
            if (!searchId.equals(searchRequestId)) {
                return;
            }

            // The adapter learns the category and keyword before any result arrives.
            pagerAdapter.setSelectedContent(content);
            pagerAdapter.setKey(keyword);

            // User search has three routes: local employee search when configured, else domain
            // user search when the domain allows it, else straight on towards remote search with
            // an empty local list.
            if (isContentSelected(SearchContent.SEARCH_USER)) {
                if (AppConfig.searchConfig.isLocalEmployeeSearch()) {
                    searchEmployees();
                } else {
                    if (DomainSettingsManager.getInstance().isEmployeeSearchEnabled()) {
                        searchDomainUsers(new ArrayList<>());
                    } else {
                        // An empty list is within the 20-entry limit, so this always reaches
                        // searchRemoteUsers.
                        searchLocalUsers(new ArrayList<>());
                    }
                }
            }

            if (isContentSelected(SearchContent.SEARCH_DISCUSSION)) {
                DiscussionStore.getInstance().searchDiscussions(searchId, keyword, this::onDiscussionResult);
            }

            if (isContentSelected(SearchContent.SEARCH_APP)) {
                AppSearcher.getInstance().search(searchId, keyword, this::onAppResult);
            }

            if (isContentSelected(SearchContent.SEARCH_MESSAGES)) {
                // Every session is searched separately; each current callback appends to the
                // shared list and republishes the whole accumulated list, so the page grows as
                // sessions answer.
                List<Session> sessions = SessionManager.getInstance().getSessions();
                List searchMessageItemList = new ArrayList<>();
                for (Session session : sessions) {
                    ChatMessageService.getInstance().searchMessages(AtworkApplication.baseContext, searchId, keyword, session.identifier, (resultSearchId, results) -> {
                        List<SearchMessageItem> searchItems = new ArrayList<>();
                        for (ChatPostMessage resultItem : results) {
                            SearchMessageItem searchMessageItem = new SearchMessageItem();
                            searchMessageItem.session = session;
                            searchMessageItem.content = resultItem.getSessionShowTitle();
                            searchMessageItem.msgId = resultItem.deliveryId;
                            searchItems.add(searchMessageItem);
                        }

                        // Items are built first, but added and published only if this search is
                        // still the latest.
                        if (resultSearchId.equals(searchRequestId)) {
                            searchMessageItemList.addAll(searchItems);
                            publishResult(SearchContent.SEARCH_MESSAGES, searchMessageItemList, true);
                        }
                    });
                }

            }


            if (isContentSelected(SearchContent.SEARCH_BING)) {
                List bingMessageEntities = new ArrayList<>();

                // Results accumulate in one list that is republished whole on each current
                // callback.
                BingMessageService.getInstance().searchBingMessages(AtworkApplication.baseContext, searchId, keyword, (resultSearchId, bingResults) -> {
                    if (resultSearchId.equals(searchRequestId)) {
                        bingMessageEntities.addAll(bingResults);
                        publishResult(SearchContent.SEARCH_BING, bingMessageEntities, true);
                    }
                });
            }


        }

        private void onDiscussionResult(String searchId, List discussionResults) {
            if (searchId.equals(searchRequestId)) {

                publishResult(SearchContent.SEARCH_DISCUSSION, discussionResults, true);
            }
        }

        private void onAppResult(String searchId, List apps) {
            if (searchId.equals(searchRequestId)) {
                publishResult(SearchContent.SEARCH_APP, apps, true);
            }
        }

        /**
         * Searches domain users, only when the domain enables employee search; shadowUserIds are
         * the user ids of local employees found earlier, or empty.
         */
        public void searchDomainUsers(@Nullable List<String> shadowUserIds) {
            boolean check = DomainSettingsManager.getInstance().isEmployeeSearchEnabled();
            if (!check)
                return;
            UserStore.getInstance().searchUsers(searchId, keyword, 1, (searchId, results) -> {
                // Callbacks whose echoed id differs from the current search's id are ignored.
                if (!searchId.equals(searchRequestId)) {
                    return;
                }

                List<ShowListItem> temp = new ArrayList<>();
                temp.addAll(results);
                // Domain results are merged into the user page and recorded as finished, then the
                // merged page becomes the local list for the remote search, which searchLocalUsers
                // allows only at 20 entries or fewer.
                mergeUsers(temp);
                searchLocalUsers(pagerAdapter.getItems(SearchContent.SEARCH_USER));

                // Loads online status for the domain results and the shadow ids.
                createDiscussion(shadowUserIds, results);

            });

        }

        public void searchRemoteUsers(List<ShowListItem> localUsers) {
            // Select mode is off and the all-organizations flag follows the search config.
            SearchOptionsBuilder builder = SearchOptionsBuilder.newBuilder().setSelectMode(false).setSearchAllOrg(AppConfig.searchConfig.isSearchAllOrg());
            EmployeeManager.getInstance().searchRemoteEmployees(AtworkApplication.baseContext, searchId, keyword, builder, new EmployeeManager.SearchResultCallback() {
                @Override
                public void onSuccess(String searchId, List<Employee> results) {
                    if (!searchId.equals(searchRequestId)) {
                        return;
                    }
                    List<ShowListItem> temp = new ArrayList<>();
                    // Remote results are appended after the local ones, then deduplicated by
                    // filterList, which may also drop the logged-in user.
                    temp.addAll(localUsers);
                    temp.addAll(results);
                    filterList(temp);
                    publishResult(SearchContent.SEARCH_USER, temp, true);
                }

                @Override
                public void onError(int errorcode, String errormsg) {
                    // A toast is considered only when ErrorHandleUtil reports it did not handle
                    // the error; nothing is published on failure, so the page keeps what it had.
                    if (!ErrorHandleUtil.handleError(errorcode, errormsg)) {
                        // 在本地列表没有数据的时候才需要提示
                        if (CollectionUtils.isEmpty(localUsers)) {
                            toast(R.string.network_not_avaluable);
                        }
                    }
                }
            });
        }

        public void searchEmployees() {
            EmployeeManager.getInstance().searchLocalEmployees(AtworkApplication.baseContext, searchId, keyword, new EmployeeManager.SimpleSearchCallback() {
                @Override
                public void onSuccess(String searchId, List<Employee> results) {
                    if (!searchId.equals(searchRequestId)) {
                        return;
                    }

                    List<ShowListItem> temp = new ArrayList<>();
                    temp.addAll(results);
                    filterList(temp);
                    // The result counts as finished only when no domain search follows; otherwise
                    // the user entry in resultMap stays unknown until mergeUsers records the
                    // domain results.
                    publishResult(SearchContent.SEARCH_USER, temp, !DomainSettingsManager.getInstance().isEmployeeSearchEnabled());

                    // 域用户
                    if (!DomainSettingsManager.getInstance().isEmployeeSearchEnabled()) {
                        searchLocalUsers(temp);
                        return;
                    }

                    // The employees' user ids go along as shadow ids, so createDiscussion later
                    // loads their online status together with the domain users.
                    List<String> shadowUserIds = Employee.toUserIdList(results);
                    searchDomainUsers(shadowUserIds);
                }
            });
        }

        /**
         * SEARCH_ALL selects every category the screen has a page for, so a single task may run
         * all of their searches.
         */
        public boolean isContentSelected(SearchContent content) {
            // Since && binds before ||, this is true for the task's own category, or for any
            // category in searchContents when the task is for SEARCH_ALL.
            return content == this.content || SearchContent.SEARCH_ALL == this.content && Arrays.asList(searchContents).contains(content);
        }

        public void publishResult(SearchContent content, List<? extends ShowListItem> list, boolean finish) {
            // Items are set before recording, so the scheduled refresh shows them.
            pagerAdapter.setPageItems(content, list);
            recordResult(content, list, finish);
        }

        private void searchLocalUsers(List<ShowListItem> localUsers) {
            int maxLimit = 20;
            // Remote search runs only when the local list has at most 20 entries; with 25 local
            // users no remote search is made from here.
            if (localUsers.size() <= maxLimit) {
                searchRemoteUsers(localUsers);
            }
        }
    }

}

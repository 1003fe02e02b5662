/*
 * Runs a search screen: a text field drives a delayed search over several sources, and the results
 * fill one pager page per content type; a welcome list of the types shows while the field is
 * blank. Each search gets a fresh random ID in requestId. The delayed SearchTask and every
 * asynchronous callback compare their ID with it and drop work from older searches. Results arrive
 * through onResultsReady, which hands the items to the pager adapter and records in resultFlags
 * whether each type found anything. A single refresh, 300 ms after the first pending result, then
 * redraws the pages and picks between the result, no-result and welcome views. The configuration
 * comes as a NewSearchControlAction in the fragment arguments and must be read before the adapters
 * are built.
 */
package com.selnotro.atwork.modules.search.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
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
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.component.recyclerview.layoutManager.FlowLayoutManager;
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
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.OnlineStatusManager;
import com.selnotro.atwork.manager.model.SearchOptionsBuilder;
import com.selnotro.atwork.modules.app.manager.AppSearcher;
import com.selnotro.atwork.modules.chat.service.BingMessageService;
import com.selnotro.atwork.modules.chat.service.ChatMessageService;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.file.service.AvatarLoader;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.modules.search.adapter.SearchPagerAdapter2;
import com.selnotro.atwork.modules.search.adapter.SearchWelcomeAdapter;
import com.selnotro.atwork.modules.search.activity.NewSearchActivity;
import com.selnotro.atwork.modules.search.model.NewSearchControlAction;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchContent;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.store.DiscussionStore;
import com.selnotro.atwork.store.UserStore;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SearchFragment extends BaseFragment {

    /**
     * 返回
     */
    private View backView;
    
    /**
     * 搜索关键词输入框
     */
    private EditText keyEdit;
    
    /**
     * 清除输入框内容的按钮
     */
    private ImageView cancelImage;
    
    /**
     * 进行搜索按钮
     */
    private TextView labelView;
    
    /**
     * 搜索工作台的分类
     */
    private RecyclerView welcomeList;
    
    /**
     * 搜索工作台的layout
     */
    private RelativeLayout welcomeLayout;
    
    /**
     * 搜索结果Tab
     */
    private TabLayout tabLayout;
    
    /**
     * 搜索结果的viewPager
     */
    private ViewPager resultPager;
    
    /**
     * 输入搜索关键词，但没有内容的时候的页面
     */
    private View noResultView;
    
    /**
     * 包裹有搜索结果的大View
     */
    private View resultLayout;
    
    /**
     * 存放搜索类型的arr
     */
    private SearchContent[] searchContents;
    
    /**
     * 控制搜索动作的类
     */
    private SearchAction searchAction = SearchAction.DEFAULT;
    
    /**
     * 由控制选择后回调动作的类
     */
    private SelectToHandleAction selectAction;
    
    /**
     * 主要用于控制搜索的主界面的类，包含了一些搜索的条件
     */
    private NewSearchControlAction controlAction;
    
    /**
     * 是否从联系人结果中过滤掉当前用户
     */
    private boolean filterExisting = false;
    
    /**
     * 指标当前正在"显示"的tab角标
     */
    private int currentPage = 0;
    
    /**
     * 主要用于发送传递关键词进行搜索的延迟
     */
    private Handler mHandler = new Handler();
    
    /**
     * 处于正在搜索的状态
     */
    private boolean searching;
    /**
     * 延时搜索的runnable
     */
    private SearchTask searchTask;
    
    /**
     * 标注当前此sub任务的请求ID
     */
    private String requestId;

    /**
     * 各搜索类型是否有结果，null 表示结果尚未返回
     */
    private Map<SearchContent, Boolean> resultFlags = new HashMap<>();
    
    /**
     * 是否已安排刷新结果页面
     */
    private boolean refreshScheduled = false;

    /**
     * 处理回调的adapter
     */
    private SearchPagerAdapter2 resultAdapter;
    
    /**
     * 搜索工作台页面的Adapter
     */
    private SearchWelcomeAdapter welcomeAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_new, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // registerListener dereferences the view fields, so findViews must have assigned them by
        // now; initData must run before initViews because the adapters are built from the
        // searchContents, searchAction and selectAction it reads.
        registerListener();
        initData();
        initViews();
    }

    private void initViews(){
        // Both adapters are built from the same searchContents array read in initData.
        welcomeAdapter = new SearchWelcomeAdapter(getActivity(), searchContents);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        flowLayoutManager.setAutoMeasureEnabled(true);
        welcomeList.setLayoutManager(flowLayoutManager);
        welcomeList.setAdapter(welcomeAdapter);
        
        resultAdapter = new SearchPagerAdapter2(getActivity());
        resultAdapter.initPages(searchContents);
        resultAdapter.setSearchAction(searchAction);
        resultAdapter.setSelectToHandleAction(selectAction);
        // Scrolling a result list hides the soft keyboard.
        resultAdapter.setScrollListener(this::hideKeyboard);
        resultPager.setAdapter(resultAdapter);
        tabLayout.setupWithViewPager(resultPager);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The first colour is for unselected tab text and the second for selected; the tab
        // listener in registerListener applies the same pair to the custom tab views.
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.common_text_color_999), ContextCompat.getColor(getContext(), R.color.common_item_black));
                // setupWithViewPager creates the tabs from the pager adapter, so setupTabs has to
                // come after it to find them.
                setupTabs();

    }
    
    private void hideKeyboard(){
        KeyboardUtils.hideSoftInput(getActivity(), keyEdit);
    }

    @Override
    protected void findViews(View view) {
        backView = view.findViewById(R.id.title_bar_chat_search_back);
        keyEdit = (EditText) view.findViewById(R.id.title_bar_chat_search_key);
        cancelImage = (ImageView) view.findViewById(R.id.title_bar_chat_search_cancel);
        labelView = (TextView) view.findViewById(R.id.title_ba_search_label);
        
        welcomeList = view.findViewById(R.id.rv_welcome_list);
        
        welcomeLayout = view.findViewById(R.id.rl_search_welcome);
        tabLayout =  view.findViewById(R.id.tabLayout_search);
        resultPager =  view.findViewById(R.id.vp_search_result);
        noResultView = view.findViewById(R.id.ll_no_result);
        resultLayout = view.findViewById(R.id.rl_search_result);
    }
    
    private void initData(){
        // Without arguments or a control action the fields keep their defaults: searchContents
        // stays null, searchAction DEFAULT and filterExisting false.
        Bundle args = getArguments();
        if(args != null){
            controlAction = args.getParcelable("DATA_NEW_SEARCH_CONTROL_ACTION");
            if(controlAction != null){
                searchContents = controlAction.getSearchContents();
                searchAction = controlAction.getSearchAction();
                selectAction = controlAction.getSelectToHandleAction();
                filterExisting = controlAction.isFilterMe();
            }
        }
        
        // The finish chain tag is set only when a select callback was supplied and the host is a
        // NewSearchActivity.
        if(selectAction != null  && getActivity() instanceof NewSearchActivity){
            ((NewSearchActivity)getActivity()).setFinishChainTag("TAG_HANDLE_SELECT_TO_ACTION");
        }
        
    }

    private void setupTabs() {
        // Each tab gets its custom view from the adapter by index, and only the tab at currentPage
        // is selected, which is the page last reported by the page listener below.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(tab == null){
                continue;
            }
            tab.setCustomView(resultAdapter.createTabView(getActivity(), i));
            if(currentPage == i ){
                tab.select();
            }
        }
    }

    private void registerListener(){
        backView.setOnClickListener(this::onBackClicked);

        resultPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Kept so setupTabs can reselect the page the user was on.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        
        // Recolours the tv_custom text of each custom tab view: black when selected or reselected,
        // grey when unselected.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getCustomView() != null){
                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_custom);
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_item_black));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if(tab.getCustomView() != null){
                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_custom);
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color_999));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if(tab.getCustomView() != null){
                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_custom);
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_item_black));
                }
            }
        });

        
        keyEdit.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows for any non-blank text; the search label also needs the
                // show-search-button config (see showLabel).
                if(!StringUtils.isBlank(s.toString())){
                    cancelImage.setVisibility(View.VISIBLE);
                    showLabel();
                }else{
                    cancelImage.setVisibility(View.GONE);
                    hideLabel();
                }

                // Blank text always passes shouldSearch, so clearing the field goes through
                // startSearch and resets the screen. Non-blank text searches here only with
                // search-while-typing on; otherwise the IME search key or the label starts the
                // search.
                if (!shouldSearch(s.toString())) {
                    return;
                }

                startSearch(s.toString());

            }
        });

        keyEdit.setOnEditorActionListener(this::onEditorAction);
        
        labelView.setOnClickListener(this::onLabelClicked);
        
        // setText fires the text watcher above, which with blank text already calls startSearch
        // and so resetSearch; resetSearch then runs once more here.
        cancelImage.setOnClickListener(v -> {
            keyEdit.setText("");
            resetSearch();
        });
    }
    
    private void onBackClicked(View view){
        onBackPressed();
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the IME search action is consumed; returning false for any other action leaves it
        // to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            KeyboardUtils.hideSoftInput(getActivity(), keyEdit);
            startSearch(keyEdit.getText().toString());
            return true;
        }
        return false;
    }
    
    private void onLabelClicked(View view) {
        KeyboardUtils.hideSoftInput(getActivity(), keyEdit);
        startSearch(keyEdit.getText().toString());
    }

    private boolean shouldSearch(String keyword) {
        if (StringUtils.isBlank(keyword)) {
            return true;
        }

        if (AppConfig.searchConfig.isSearchWhileTyping()) {
            return true;
        }
        
        return false;
    }

    private void hideLabel() {
        labelView.setVisibility(View.GONE);
    }

    private void showLabel() {
        // The label stays hidden when the config turns the search button off, even with text in
        // the field.
        if (AppConfig.searchConfig.isShowSearchButton()) {
            labelView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean onBackPressed() {
        KeyboardUtils.hideSoftInput(getActivity(), keyEdit);
        finish();
        return false;
    }

    private void startSearch(final String key) {
        // Every call creates a new ID, blank key or not, so every earlier SearchTask and callback
        // goes stale, because each compares its own ID with requestId. Earlier tasks stay posted
        // on mHandler but return at once. Example: typing a, ab, abc within 800 ms posts three
        // tasks, and only the abc task still matches when it runs.
        requestId = UUID.randomUUID().toString();
        searching = true;
        // Every recorded type goes back to null (pending) so the new search does not show the
        // previous verdict; the keys themselves are kept.
        clearResultFlags();
        // A blank key shows the welcome view and schedules no task.
        if(StringUtils.isBlank(key)){
            resetSearch();
            return;
        }

        searchTask = new SearchTask(requestId, key);

        // The 800 ms delay lets further typing replace this search before it starts.
        mHandler.postDelayed(searchTask, 800);
    }

    private void resetSearch() {
        // Empties every page and moves the pager back to the first tab while the welcome layout
        // shows.
        resultAdapter.clearData();
        welcomeLayout.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        resultPager.setCurrentItem(0);
    }

    private void filterList(List<ShowListItem> list) {
        // The caller's list object is refilled with the deduplicated items, because callers pass
        // that same list to onResultsReady afterwards.
        List<ShowListItem> filteredList = ModelUtil.filterDuplicates(list);

        list.clear();
        list.addAll(filteredList);


        // The current user is removed only when the control action asked to filter it out.
        if (!filterExisting) {
            return;
        }

        removeCurrentUsers(list);
    }
    
    private void removeCurrentUsers(List<ShowListItem> list){
        // Matches are gathered first and removed after the loop, since removing from an ArrayList
        // inside a for-each loop throws ConcurrentModificationException.
        List<ShowListItem> removeList = new ArrayList<>();
        for (ShowListItem i: list) {
            if (User.isCurrentUser(AtworkApplication.baseContext, i.getId())) {
                removeList.add(i);
            }
        }

        if (!CollectionUtils.isEmpty(removeList)) {
            list.removeAll(removeList);
        }
    }
    
    private void clearResultFlags(){
        // Values are set to null rather than removed, so types seen in an earlier search count as
        // pending in allResultsEmpty until they report again.
        for (Map.Entry<SearchContent, Boolean> entry : resultFlags.entrySet()) {
            entry.setValue(null);
        }
    }
    
    private boolean allResultsEmpty(){
        for (Boolean result : resultFlags.values()) {
            // Returns false once any type is pending (null) or has items, and true when every
            // recorded type is empty or none has recorded yet. Example: {USER=false, APP=null}
            // gives false; {USER=false, APP=false} gives true.
            if (result == null || result) {
                return false;
            }
        }
        return true;
    }
    
    public boolean hasContentType(SearchContent contentType){
        // searchContents must already be set from the control action; the types listed there
        // decide which sources SearchTask queries.
        return Arrays.asList(searchContents).contains(contentType);
    }

    public void onResultsReady(SearchContent contentType, List<? extends ShowListItem> items, boolean show){
        // The page is updated on every call; show only decides whether this result counts toward
        // the no-result decision.
        resultAdapter.setPageItems(contentType, items);
        recordResult(contentType, items, show);
    }

    private <V> void recordResult(SearchContent contentType, List<V> items, boolean show){
        // Example: an empty user list with show true stores USER=false; with show false the flag
        // keeps its previous value, which is null after startSearch.
        if(show){
            resultFlags.put(contentType, !CollectionUtils.isEmpty(items));
        }
        // Only the first result after a refresh schedules a new one, 300 ms later on the pager;
        // results in between only update pages and flags. Example: callbacks at 0, 100 and 250 ms
        // give one refresh near 300 ms, and a callback at 400 ms schedules another.
        if(refreshScheduled){
            return;
        }
        refreshScheduled = true;
        resultPager.postDelayed(this::refreshResults, 300);
    }
    
    private void refreshResults(){
        notifyAdapter();
        updateResultVisibility();
        // Clearing the flag lets the next result schedule a new refresh.
        refreshScheduled = false;
    }
    
    private void updateResultVisibility(){
        // Any pending or non-empty type shows the result pages; the welcome layout is hidden in
        // both branches once a result has been recorded.
        if (allResultsEmpty()) {
            noResultView.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            welcomeLayout.setVisibility(View.GONE);
        } else {
            noResultView.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            welcomeLayout.setVisibility(View.GONE);
        }
    }
    
    private void notifyAdapter(){
        resultAdapter.notifyDataSetChanged();
    }

    public void addContactsToResults(List<ShowListItem> items){
        List<ShowListItem> membersToAdd = new ArrayList<>();
        // New users are checked by ID against the list getItems returns and appended to it; no
        // setPageItems call is made here, so the page changes only through that list.
        List<ShowListItem> currentContacts = resultAdapter.getItems(SearchContent.SEARCH_USER);
        // Each new item is compared with every current contact, while the new additions are held
        // in membersToAdd, so an ID that repeats inside items itself is added each time.
        for (ShowListItem newItem: items){
            boolean found = false;
            for(ShowListItem contact: currentContacts){
                if (newItem.getId().equals(contact.getId())){
                    found = true;
                    break;
                }
            }
            if (!found){
                membersToAdd.add(newItem);
            }
        }
        currentContacts.addAll(membersToAdd);
        // show is true, so USER is flagged as having results whenever the merged list is
        // non-empty.
        recordResult(SearchContent.SEARCH_USER, resultAdapter.getItems(SearchContent.SEARCH_USER), true);
    }

    public void loadUserDetails(@Nullable List<String> orgCodes, List<User> items){
        // Nothing loads for a null or empty user list, even when orgCodes are given.
        if (!CollectionUtils.isEmpty(items)){
            List<String> userIds = new ArrayList<>();

            List<String> userIdsTemp = User.toUserIdList(items);
            userIds.addAll(userIdsTemp);

            // orgCodes are appended to the user IDs so one online-status request covers both; on
            // the searchUsersDirect route they are the employees' user IDs.
            if (!CollectionUtils.isEmpty(orgCodes)){
                userIds.addAll(orgCodes);
            }
            // The callback ignores the returned list and only redraws the pages.
            OnlineStatusManager.getInstance().loadOnlineStatusList(getActivity(), userIds, this::onUserDetailsLoaded);
        }
    }

    private void onUserDetailsLoaded(List<String> users) {
        notifyAdapter();
    }

    /**
     * Holds the request ID and keyword of one search; the callbacks it creates check the ID they
     * are answered with against the fragment's current requestId, so a newer search silences them.
     */
    public class SearchTask implements Runnable{

        private String requestId;
        private String keyword;

        public SearchTask(String requestId, String keyword) {
            this.requestId = requestId;
            this.keyword = keyword;
        }

        @Override
        public void run() {
            // A later startSearch has replaced requestId, so this task has been superseded and
            // does nothing.
            if (!requestId.equals(SearchFragment.this.requestId)) {
                return;
            }

            // Pages are emptied before any source answers, so results of the previous search do
            // not mix with this one.
            resultAdapter.clearData();
            resultAdapter.setKey(keyword);

            // Users go one of three ways: a direct employee search when the config asks for local
            // employee search, only the local search when the domain disables employee search, or
            // else the online search, which may then add the local search.
            if (hasContentType(SearchContent.SEARCH_USER)) {
                if (AppConfig.searchConfig.isLocalEmployeeSearch()) {
                    searchUsersDirect();
                } else if (!DomainSettingsManager.getInstance().isEmployeeSearchEnabled()) {
                    searchLocalIfFew(new ArrayList<>());
                    // When users are searchable, direct user search is off and employee search is
                    // disabled for the domain, only the local user search runs for users. The
                    // other types are still searched below.
                } else {
                    searchOnlineUsers(new ArrayList<>());
                }
            }

            if (hasContentType(SearchContent.SEARCH_DISCUSSION)) {
                DiscussionStore.getInstance().searchDiscussions(requestId, keyword, this::onDiscussionResult);
            }

            if(hasContentType(SearchContent.SEARCH_APP)){
                AppSearcher.getInstance().search(requestId, keyword, this::onAppResult);
            }

            if (hasContentType(SearchContent.SEARCH_MESSAGES)) {
                List<Session> sessions = SessionManager.getInstance().getSessions();
                // sessionItems is shared by the callbacks of every session, so each answer appends
                // its messages and publishes the whole accumulated list again. Example: sessions
                // answering with 2 and then 3 hits give pages of 2 and then 5 items.
                List<SearchMessageItem> sessionItems = new ArrayList<>();
                for (Session i : sessions) {
                    ChatMessageService.getInstance().searchMessages(AtworkApplication.baseContext, requestId, keyword, i.identifier, (requestId, messages) ->
                            onMessagesResult(i, sessionItems, requestId, messages));
                }
            }

            if (hasContentType(SearchContent.SEARCH_BING)) {
                // bingItems builds up across this search's callbacks in the same way as
                // sessionItems.
                List bingItems = new ArrayList<>();
                BingMessageService.getInstance().searchBingMessages(AtworkApplication.baseContext, requestId, keyword, (requestId, datas) ->
                        onBingResult(bingItems, requestId, datas));
            }

            if (hasContentType(SearchContent.SEARCH_DEVICE)) {
                AvatarLoader.instance.search(requestId, keyword, this::onDeviceResult);
            }

        }

        private void onDiscussionResult(String requestId, List data) {
            if (requestId.equals(SearchFragment.this.requestId)) {
                onResultsReady(SearchContent.SEARCH_DISCUSSION, data, true);
            }
        }

        private void onAppResult(String requestId, List beanList) {
            if (requestId.equals(SearchFragment.this.requestId)) {
                onResultsReady(SearchContent.SEARCH_APP, beanList, true);
            }
        }

        private void onMessagesResult(Session session, List<SearchMessageItem> sessionItems, String responseId, List<ChatPostMessage> datas){
            // Messages are turned into items before the ID check, but they are kept only for the
            // current request.
            List<SearchMessageItem> messageItems = new ArrayList<>();
            for (ChatPostMessage msg : datas) {
                SearchMessageItem item = new SearchMessageItem();
                item.session = session;
                item.content = msg.getSessionShowTitle();
                item.msgId = msg.deliveryId;
                messageItems.add(item);
            }
            if (responseId.equals(SearchFragment.this.requestId)) {
                sessionItems.addAll(messageItems);
                onResultsReady(SearchContent.SEARCH_MESSAGES, sessionItems, true);
            }
        }

        private void onBingResult(List bingItems, String responseId, List datas){
            if (responseId.equals(SearchFragment.this.requestId)) {
                bingItems.addAll(datas);
                onResultsReady(SearchContent.SEARCH_BING, bingItems, true);
            }
        }

        private void onDeviceResult(String responseId, ShowListItem data){
            // A null device result records an empty device page for the current request.
            if(data == null){
                if (responseId.equals(SearchFragment.this.requestId)) {
                    onResultsReady(SearchContent.SEARCH_DEVICE, new ArrayList<ShowListItem>(), true);
                }
                return;
            }
            if (responseId.equals(SearchFragment.this.requestId)) {
                onResultsReady(SearchContent.SEARCH_DEVICE, CollectionUtils.toList(data), true);
            }
        }

        public void searchOnlineUsers(@Nullable List<String> orgCodes) {
            // Returns without querying when the domain disables employee search, so this route
            // then records no USER result.
            if (!DomainSettingsManager.getInstance().isEmployeeSearchEnabled()) {
                return;
            }
            UserStore.getInstance().searchUsers(requestId, keyword, 1, (responseId, users) -> onOnlineUsersResult(orgCodes, responseId, users));
        }

        private void onOnlineUsersResult(List<String> orgCodes, String responseId, List<User> users){
            // Stale responses are dropped before touching the adapter.
            if (!responseId.equals(SearchFragment.this.requestId)) {
                return;
            }

            List<ShowListItem> items = new ArrayList<>();
            items.addAll(users);

            // Online users are merged into the USER page first; the local search then sees the
            // merged page and runs only if it holds at most 20 items. Example: 5 online users
            // added to an empty page give 5 items, so the local search runs; 25 would skip it.
            addContactsToResults(items);
            searchLocalIfFew(resultAdapter.getItems(SearchContent.SEARCH_USER));

            // Details load after the merge, so the status callback redraws pages that already
            // contain these users.
            loadUserDetails(orgCodes, users);
        }

        public void searchLocalUsers(List<ShowListItem> items){
            // The local search leaves out offline entries and is limited to the configured org
            // code.
            SearchOptionsBuilder options = SearchOptionsBuilder
                    .getInstance()
                    .setIncludeOffline(false)
                    .setOrgCode(AppConfig.config.getOrgCode());
            EmployeeManager.getInstance().searchEmployees(AtworkApplication.baseContext, requestId, keyword, options, new EmployeeManager.SearchResultCallback() {
                @Override
                public void onError(int code, String message) {
                    // The network toast shows only when ErrorHandleUtil did not handle the error
                    // and there are no earlier items to show.
                    if (!ErrorHandleUtil.handleError(code, message) && CollectionUtils.isEmpty(items)) {
                        toast(R.string.network_not_avaluable);
                    }
                }

                @Override
                public void onSuccess(String requestId, List<Employee> employees) {
                    if (!requestId.equals(SearchFragment.this.requestId)) {
                        return;
                    }

                    List<ShowListItem> allItems = new ArrayList<>();

                    // Earlier items come first, then local employees; filterList drops duplicates
                    // and, if asked, the current user, and the result replaces the USER page.
                    allItems.addAll(items);
                    allItems.addAll(employees);

                    filterList(allItems);

                    onResultsReady(SearchContent.SEARCH_USER, allItems, true);
                }
            });
        }

        public void searchUsersDirect() {
            EmployeeManager.getInstance().searchEmployees(AtworkApplication.baseContext, requestId, keyword, new EmployeeManager.SimpleSearchCallback() {
                @Override
                public void onSuccess(String requestId, List<Employee> employees) {
                    if (!requestId.equals(SearchFragment.this.requestId)) {
                        return;
                    }
                    List<ShowListItem> allItems = new ArrayList<>();

                    allItems.addAll(employees);

                    filterList(allItems);

                    // show is true only when employee search is disabled; otherwise the online
                    // search follows, and it records the USER result through addContactsToResults.
                    onResultsReady(SearchContent.SEARCH_USER, allItems, !DomainSettingsManager.getInstance().isEmployeeSearchEnabled());

                    if (!DomainSettingsManager.getInstance().isEmployeeSearchEnabled()) {
                        searchLocalIfFew(allItems);
                        return;
                    }

                    // The employees' user IDs are passed on as orgCodes, so the later
                    // online-status request covers these employees as well.
                    List<String> orgCodes = Employee.toUserIdList(employees);
                    searchOnlineUsers(orgCodes);
                }
            });
        }
        
        private void searchLocalIfFew(List<ShowListItem> items) {
            // The local employee search runs at 20 items or fewer: a list of 20 runs it, and a
            // list of 21 does not.
            if (items.size() <= 20) {
                searchLocalUsers(items);
            }
        }


    }


}

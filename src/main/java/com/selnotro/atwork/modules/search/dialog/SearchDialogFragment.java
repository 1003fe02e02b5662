/*
 * A full-screen dialog that searches several sources as the user types and shows the merged
 * results in one list. Each text change gets a fresh request id and schedules a SearchTask after
 * an 800 ms pause. When the task runs, it starts an asynchronous search for each registered
 * SearchContent. Every callback drops its result unless its id still matches currentRequestId,
 * then adds its items to the shared adapter and records in resultStatusMap whether it found
 * anything. The no-result view appears only once every registered source has reported empty.
 * Sources must be added with addSearchContent, and the action set with setSearchAction, before the
 * view is created, because onViewCreated reads both.
 */
package com.selnotro.atwork.modules.search.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.BaseDialogFragment;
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
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.OnlineStatusManager;
import com.selnotro.atwork.manager.model.SearchOptionsBuilder;
import com.selnotro.atwork.modules.app.manager.AppSearcher;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.chat.service.BingMessageService;
import com.selnotro.atwork.modules.chat.service.ChatMessageService;
import com.selnotro.atwork.modules.search.adapter.SearchListAdapter;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchContent;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.modules.search.util.SearchActionHelper;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.theme.manager.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SearchDialogFragment extends BaseDialogFragment {


    private LinearLayout rootLayout;//用来点击关掉搜索框
    private ListView searchListView;
    private EditText searchInput;
    private View backButton;
    private TextView noResultText;
    private ImageView noResultIcon;
    private ImageView cancelButton;//取消按钮

    /**
     * A new UUID is assigned on every text change, so any callback or delayed task carrying an
     * older id is ignored. Results from different keystrokes therefore never mix in the list.
     */
    private String currentRequestId;//当前正在执行的搜索ID，返回数据后与该ID比较，二者不相等不予处理

    /**
     * Only the latest task is kept here. Earlier tasks still fire after their delay, but they do
     * nothing because their id is no longer current.
     */
    private SearchTask searchTask;//用来做延时搜索，避免每个词都搜索

    private boolean keyboardHidePending;//输入后触摸列表时是否需要隐藏键盘
    private SearchListAdapter resultAdapter;//搜索结果列表的Adapter
    private SearchAction searchAction;//用来定义搜索功能是干嘛用的,如果有就最搜索结果根据该Action处理，没有则用默认方式处理

    public List<SearchContent> searchContents = new ArrayList<>();//需要用到的搜索功能
    /**
     * Each value is null while that source is still searching, FALSE once it returned nothing, and
     * TRUE once it returned items.
     */
    private Map<SearchContent, Boolean> resultStatusMap = new HashMap<>();//搜索结果状态缓存map,用来比较所有结果是否都为空，全空则显示 - 无结果 -
    private Handler mHandler = new Handler();
    /**
     * Set to false by the toast broadcast, and set back to true after every onResume, so it
     * suppresses the keyboard for one resume only.
     */
    private boolean shouldShowKeyboard = true;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen light theme without a title bar; the window background is replaced with a
        // translucent colour later in onViewCreated.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View activityRootView = inflater.inflate(R.layout.fragment_search, container, false);

        rootLayout = activityRootView.findViewById(R.id.ll_root);
        searchListView = activityRootView.findViewById(R.id.search_list_view);//搜索结果的ListView
        searchInput = activityRootView.findViewById(R.id.title_bar_chat_search_key);//搜索输入框
        backButton = activityRootView.findViewById(R.id.title_bar_chat_search_back);
        noResultText = activityRootView.findViewById(R.id.tv_no_result);
        noResultIcon = activityRootView.findViewById(R.id.img_no_result);
        cancelButton = activityRootView.findViewById(R.id.title_bar_chat_search_cancel);
        searchListView.setDivider(null);
        // The theme is applied to the whole inflated tree before it is returned, so all child
        // views pick it up.
        ThemeManager.getInstance().applyTheme((ViewGroup) activityRootView);

        return activityRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver registered here is unregistered in onDestroyView, which keeps registration
        // paired with the view's lifetime.
        registerListener();
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent_70); //设置半透明背景

        registerBroadcast();
        // initData must run before updateHint and before the adapter is built, because both read
        // searchAction.
        initData();
        updateHint();
        resultAdapter = new SearchListAdapter(getActivity(), searchAction);
        searchListView.setAdapter(resultAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldShowKeyboard) {
            // Posted with a short delay rather than shown at once; the decor-view post runs after
            // the window is laid out.
            showKeyboardDelayed();
        }

        shouldShowKeyboard = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The isAdded check avoids calling getActivity after the fragment has detached.
        if (isAdded()) {
            //在Activity中隐藏键盘
            KeyboardUtils.hideKeyboard(getActivity(), searchInput);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterToastReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed search, so a task never runs against a destroyed fragment.
        mHandler.removeCallbacks(searchTask);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Skips a second show while the fragment is already added. An IllegalStateException
            // from the transaction, for example one thrown after the host state is saved, is
            // printed and not rethrown.
            if (!isAdded()) {
                super.show(manager, tag);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        Bundle args = getArguments();
        if (null != args) {
            searchAction = (SearchAction) args.getSerializable("DATA_SEARCH_ACTION");//为空就走默认流程
        }

        // The DEFAULT fallback means searchAction is never null after this point; the adapter and
        // click handling rely on that.
        if (searchAction == null) {
            searchAction = SearchAction.DEFAULT;
        }

    }

    /**
     * Stored in the arguments instead of a field, so initData restores it when the fragment is
     * recreated.
     */
    public void setSearchAction(SearchAction searchAction) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA_SEARCH_ACTION", searchAction);
        setArguments(bundle);
    }

    private void registerBroadcast() {
        //注册Toast输入广播
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(toastReceiver, new IntentFilter("action_handle_toast_input"));
    }

    private void unregisterToastReceiver() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(toastReceiver);
    }

    private void registerListener() {
        //列表触摸及点击事件
        searchListView.setOnTouchListener((v, event) -> onListTouch(v, event));
        searchListView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
        //点击取消按钮，清空输入框
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        backButton.setOnClickListener(v -> onBackClick(v));
        //点击根布局，关闭搜索
        rootLayout.setOnClickListener(v -> {
            // Closing on a tap of the blank root area depends on a global config flag; otherwise
            // the tap does nothing.
            if (AppConfig.CLICK_BLANK_TO_CLOSE_SEARCH) {
                closeSearch();
            }
        });
        //输入框焦点事件
        searchInput.setOnFocusChangeListener((v, hasFocus) -> onSearchFocusChange(v, hasFocus));
        //输入框文本改变事件
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The cancel button is visible only while the input holds text. Every change,
                // including clearing, goes on to search().
                if (!StringUtils.isEmpty(s.toString())) {
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setVisibility(View.GONE);
                }
                search(s.toString());
            }
        });
    }

    private boolean onListTouch(View v, MotionEvent event) {
        if (keyboardHidePending) {
            //在Activity中隐藏键盘
            KeyboardUtils.hideKeyboard(getActivity(), searchInput);
            keyboardHidePending = false;
        }

        // Returning false leaves the event unconsumed, so the ListView still scrolls and handles
        // item clicks.
        return false;
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position maps straight to the adapter item; the handling depends on searchAction,
        // DEFAULT if none was given.
        SearchActionHelper.handleItemClick(getActivity(), resultAdapter.getItemAt(position), searchAction, null);
    }

    /**
     * 取消按钮
     */
    private void onCancelClick(View v) {
        searchInput.setText("");
        // Setting empty text already triggers search(""), which clears the list; this clears it
        // again directly.
        resultAdapter.clearData();
    }

    private void onBackClick(View v) {
        closeSearch();
    }

    private void onSearchFocusChange(View v, boolean hasFocus) {
        // Hidden either when focus is lost or when the box is empty, so it shows only while
        // focused with text.
        if (!hasFocus || StringUtils.isEmpty(searchInput.getText().toString())) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    private BroadcastReceiver toastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //收到广播后, 下次 onResume 不主动弹出键盘
            shouldShowKeyboard = false;
        }
    };

    private void showKeyboardDelayed() {
        searchInput.setFocusable(true);
        // The input is made focusable first; the 100 ms post then requests focus and forces the
        // soft keyboard.
        getActivity().getWindow().getDecorView().postDelayed(() -> showSoftInput(), 100);
    }

    private void showSoftInput() {
        // Checked again because the fragment may have been removed during the 100 ms delay.
        if (isAdded()) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != inputMethodManager) {
                //输入框获取焦点
                searchInput.requestFocus();
                inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    private void closeSearch() {
        // The keyboard is hidden before dismiss so it does not stay open over the host activity.
        KeyboardUtils.hideKeyboard(getActivity(), searchInput);
        dismiss();
    }

    private void search(String key) {
        // A new id is assigned even for an empty key, which invalidates any search still in
        // flight.
        currentRequestId = UUID.randomUUID().toString();
        // The next touch on the list hides the keyboard once; onListTouch then clears the flag.
        keyboardHidePending = true;
        // Every known source goes back to null, meaning still searching, so allResultsEmpty cannot
        // report empty until all sources reply again.
        resetResultStatus();

        // For an empty key the list is cleared and the no-result views are hidden, with no delayed
        // task posted.
        if (StringUtils.isEmpty(key)) {
            resultAdapter.clearData();
            noResultText.setVisibility(View.GONE);
            noResultIcon.setVisibility(View.GONE);
            searchListView.setVisibility(View.VISIBLE);
            return;
        }

        searchTask = new SearchTask(currentRequestId, key);

        // The background turns opaque white once a non-empty search is scheduled, covering the
        // translucent window background.
        rootLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        // 800 ms debounce. Typing "abc" quickly posts three tasks, but only the one carrying the
        // id from "c" passes the id check.
        mHandler.postDelayed(searchTask, 800);
    }


    /**
     * 添加搜索功能
     */
    public void addSearchContent(SearchContent searchFunction) {
        searchContents.add(searchFunction);
        // Registered with a null status so this source counts as pending in allResultsEmpty until
        // it reports.
        resultStatusMap.put(searchFunction, null); //将当前正在搜索中的SearchFunction添加进去
    }

    /**
     * 设置搜索说明
     */
    private void updateHint() {
        // VOIP takes priority. If apps or messages are searched, the layout's default hint stays.
        // Users plus discussions use the combined contact/group hint, and users alone use the
        // contact hint. Any other mix sets no hint.
        if (SearchAction.VOIP.equals(searchAction)) {
            searchInput.setHint(R.string.voip_search_tip);
        } else if (searchContents.contains(SearchContent.SEARCH_APP) || searchContents.contains(SearchContent.SEARCH_MESSAGES)) {
            // 两种 type 时 不用 设定 搜索文字
        } else if (searchContents.contains(SearchContent.SEARCH_USER) && searchContents.contains(SearchContent.SEARCH_DISCUSSION)) {
            searchInput.setHint(R.string.search_contact_group);
        } else if (searchContents.contains(SearchContent.SEARCH_USER)) {
            searchInput.setHint(R.string.search_contact);
        }
    }

    /**
     * 重置各项结果状态, null 表示搜索中, 一次搜索中, 应该全部变为 null
     */
    private void resetResultStatus() {
        Iterator<Map.Entry<SearchContent, Boolean>> it = resultStatusMap.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<SearchContent, Boolean> map = it.next();
            // setValue changes the entry in place, so no key is added or removed while iterating.
            map.setValue(null);
        }
    }

    /**
     * 查看是否所有 SearchContent 的结果都为空
     */
    private boolean allResultsEmpty() {
        // Returns true only when every value is FALSE. For {USER: FALSE, APP: null} the pending
        // APP makes the result false. An empty map returns true.
        boolean allEmpty = true;
        Iterator<Boolean> it = resultStatusMap.values().iterator();

        while (it.hasNext()) {
            Boolean status = it.next();
            if (status == null || true == status) {
                allEmpty = false;
            }
        }

        return allEmpty;
    }

    private <V> void updateResultStatus(SearchContent searchFunction, List<V> result) {
        // The source is recorded first, so the check below already sees this result.
        resultStatusMap.put(searchFunction, !CollectionUtils.isEmpty(result));
        // An empty result shows the no-result view only if no source has items and none is
        // pending. A non-empty result always restores the list. An empty result while others are
        // pending or non-empty changes nothing. For example, with users and discussions
        // registered, an empty discussion reply arriving before users keeps the current view.
        if (CollectionUtils.isEmpty(result) && allResultsEmpty()) {
            noResultText.setVisibility(View.VISIBLE);
            noResultIcon.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.GONE);
        } else if (!CollectionUtils.isEmpty(result)) {
            noResultText.setVisibility(View.GONE);
            noResultIcon.setVisibility(View.GONE);
            searchListView.setVisibility(View.VISIBLE);
        }
    }

    public void loadUsers(@Nullable List<String> companyMemberIds, final List<User> users) {
        // Nothing is requested for an empty user list. Otherwise the user ids are merged with any
        // company member ids into one online-status request.
        if (!CollectionUtils.isEmpty(users)) {
            List<String> userIds = new ArrayList<>();
            userIds.addAll(User.toUserIdList(users));
            if (!CollectionUtils.isEmpty(companyMemberIds)) {
                userIds.addAll(companyMemberIds);
            }

            //获取在线状态
            OnlineStatusManager.getInstance().loadOnlineStatusList(getActivity(), userIds, (loginInfos) -> onUsersLoaded(loginInfos));
        }
    }

    private void onUsersLoaded(List loginInfos) {
        // The returned status list is not used here; the refresh only makes the adapter redraw its
        // rows.
        resultAdapter.notifyDataSetChanged();
    }


    /**
     * Captures the request id and key at scheduling time, so callbacks compare the id of the
     * search that started them with the current one.
     */
    public class SearchTask implements Runnable {
        private String searchId;
        private String key;

        public SearchTask(String searchId, String key) {
            this.searchId = searchId;
            this.key = key;
        }

        @Override
        public void run() {
            //粗略判断当前搜索是否过时
            if (searchId.equals(currentRequestId)) {
                resultAdapter.clearData();
                resultAdapter.setKey(key);


                if (searchContents.contains(SearchContent.SEARCH_USER)) {
                    searchEmployees();
                }

                if (searchContents.contains(SearchContent.SEARCH_DISCUSSION)) {
                    DiscussionStore.getInstance().searchDiscussions(searchId, key, (result, discussions) -> onDiscussionResult(result, discussions));
                }

                if (searchContents.contains(SearchContent.SEARCH_APP)) {
                    AppSearcher.getInstance().search(searchId, key, (requestId, apps) -> onAppResult(requestId, apps));
                }

                if (searchContents.contains(SearchContent.SEARCH_MESSAGES)) {
                    List<Session> sessions = SessionManager.getInstance().getSessions();
                    // One accumulator is shared by all per-session callbacks. The message status
                    // therefore reflects the total found so far, not one session's reply.
                    List<ShowListItem> resultM = new ArrayList<>();
                    for (Session session : sessions) {
                        ChatMessageService.getInstance().searchMessages(mContext, searchId, key, session.identifier, (requestId, messages) -> onMessageResult(session, resultM, requestId, messages));
                    }
                }

                if (searchContents.contains(SearchContent.SEARCH_BING)) {
                    List<ShowListItem> resultBing = new ArrayList<>();
                    // Bing results are collected in their own list, with its total passed to
                    // updateResultStatus.
                    BingMessageService.getInstance().searchBingMessages(mContext, searchId, key, (requestId, bingMessages) -> onBingResult(resultBing, requestId, bingMessages));
                }
            }
        }

        private void onDiscussionResult(String requestID, List dItems) {
            if (requestID.equals(currentRequestId)) {
                resultAdapter.addDiscussions(dItems);
                updateResultStatus(SearchContent.SEARCH_DISCUSSION, dItems);
            }
        }

        private void onAppResult(String requestId, List apps) {
            if (requestId.equals(currentRequestId)) {
                resultAdapter.addApps(apps);
                updateResultStatus(SearchContent.SEARCH_APP, apps);
            }
        }

        private void onMessageResult(Session session, List<ShowListItem> resultM, String requestId, List<ChatPostMessage> messages) {
            // Messages are converted to SearchMessageItem before the id check, carrying the
            // session, the display text and the deliveryId.
            List<ShowListItem> searchMessageItems = new ArrayList<>();
            for (ChatPostMessage chatPostMessage : messages) {
                SearchMessageItem searchMessageItem = new SearchMessageItem();
                searchMessageItem.session = session;
                searchMessageItem.content = chatPostMessage.getSessionShowTitle();
                searchMessageItem.msgId = chatPostMessage.deliveryId;
                searchMessageItems.add(searchMessageItem);
            }

            if (requestId.equals(currentRequestId)) {
                resultAdapter.addMessages(searchMessageItems);
                // With three sessions returning 0, 2 and 0 messages, the status is FALSE after the
                // first reply and TRUE from the second on, because resultM holds 2.
                resultM.addAll(searchMessageItems);
                updateResultStatus(SearchContent.SEARCH_MESSAGES, resultM);
            }
        }

        private void onBingResult(List<ShowListItem> resultBing, String requestId, List bingMessages) {
            if (requestId.equals(currentRequestId)) {
                resultAdapter.addBingItems(bingMessages);
                resultBing.addAll(bingMessages);
                updateResultStatus(SearchContent.SEARCH_BING, resultBing);
            }
        }


        public void searchUsers(@Nullable List<String> companyMemberIds) {
            // When employee search is turned off in the domain settings, no user search runs and
            // the USER status stays as it is.
            if (!DomainSettingsManager.getInstance().isEmployeeSearchEnabled()) {
                return;
            }

            // The 1 is passed unchanged to UserStore; the reply comes back through onUserResult
            // with its own request id.
            UserStore.getInstance().searchUsers(searchId, key, 1, (requestID, users) -> onUserResult(companyMemberIds, requestID, users));
        }

        private void onUserResult(@Nullable List<String> companyMemberIds, String requestID, List<User> users) {
            if (!requestID.equals(currentRequestId)) {
                return;
            }

            List<ShowListItem> localSearchUserList = new ArrayList<>();
            localSearchUserList.addAll(users);

            resultAdapter.addUsers(localSearchUserList, searchAction);
            // The status is taken from the adapter's whole user list rather than this reply alone.
            updateResultStatus(SearchContent.SEARCH_USER, resultAdapter.userList);

            // Online status is loaded only after the users are in the adapter, so the redraw in
            // onUsersLoaded has rows to update.
            loadUsers(companyMemberIds, users);
        }

        /**
         * 搜索员工
         */
        public void searchEmployees() {
            SearchOptionsBuilder optionsBuilder = SearchOptionsBuilder.newBuilder().setFlag(false);
            // The chain is: employee search first, then searchUsers. On failure the fallback is
            // used, but only when ErrorHandleUtil did not handle the error itself.
            EmployeeManager.getInstance().searchEmployees(AtworkApplication.baseContext, searchId, key, optionsBuilder, new EmployeeManager.SearchResultCallback() {
                @Override
                public void onFail(int errorCode, String errorMsg) {
                    if (!ErrorHandleUtil.handleError(errorCode, errorMsg)) {
                        searchEmployeesFallback();
                    }
                }

                @Override
                public void onSuccess(String requestId, List<Employee> employees) {
                    //粗略判断当前搜索是否过时
                    if (!requestId.equals(currentRequestId)) {
                        return;
                    }

                    List<ShowListItem> search_result = new ArrayList<>();
                    search_result.addAll(employees);

                    resultAdapter.addEmployees(search_result, searchAction);

                    // After a full employee search, users are searched with no extra member ids.
                    searchUsers(null);
                }
            });
        }

        public void searchEmployeesFallback() {
            EmployeeManager.getInstance().searchEmployeesBasic(AtworkApplication.baseContext, searchId, key, new EmployeeManager.SimpleSearchCallback() {
                @Override
                public void onSuccess(String requestId, List<Employee> employees) {
                    //粗略判断当前搜索是否过时
                    if (!requestId.equals(currentRequestId)) {
                        return;
                    }

                    List<ShowListItem> search_result = new ArrayList<>();
                    search_result.addAll(employees);
                    resultAdapter.addEmployees(search_result, searchAction);

                    // The basic fallback passes its employees' user ids along, so their online
                    // status is loaded together with the matched users.
                    searchUsers(Employee.toUserIdList(employees));
                }
            });
        }
    }

}

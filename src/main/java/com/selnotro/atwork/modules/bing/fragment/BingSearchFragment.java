/*
 * A full-screen dialog that searches messages and contacts as the user types and shows both kinds
 * of result in one list. Each text change stamps a fresh random search id, and 800 ms later a
 * DelayedSearch runs only if that id is still current. Both search callbacks also drop results
 * whose id is stale. searchResultMap records whether each result type came back empty, so the
 * no-result view appears only after every type has reported empty. A local broadcast sent on item
 * click stops the next onResume from re-focusing the search box.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.component.BaseDialogFragment;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.chat.service.BingMessageService;
import com.selnotro.atwork.modules.contact.adapter.ContactSearchAdapter;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.theme.manager.ThemeManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 消息搜索界面
 */
public class BingSearchFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener{

    private static final String TAG = "BingSearchFragment";
    private LoadingDialog loadingDialog;

    //搜索框
    private EditText searchEditText;

    // 返回按钮
    private ImageView backButton;


    //结果列表
    private ListView resultListView;

    /**
     * Root of the inflated layout; its visible frame is measured to guess whether the soft
     * keyboard is open.
     */
    private View rootLayout;

    /**
     * Set by the layout listener, forced true on every text change and cleared on list touch;
     * onKey only steps back inside the adapter while this is false.
     */
    private boolean keyboardVisible;

    private ImageView cancelButton;
    private ImageView noResultImage;
    private TextView noResultText;

    //结果适配器
    private ContactSearchAdapter resultAdapter;

    /**
     * Token of the newest search; results carrying any other id are ignored, so slow replies to
     * earlier keywords cannot overwrite newer ones.
     */
    private String currentSearchId;

    /**
     * True by default so onResume requests focus; the broadcast clears it once, and onResume sets
     * it back to true afterwards.
     */
    private boolean skipResumeRefresh = true;

    /**
     * Per result type: null means still pending, true means non-empty, false means empty.
     */
    private Map<SearchContent, Boolean> searchResultMap = new HashMap<>();

    /**
     * Receives the broadcast sent from onSearchItemClick, so the resume that follows does not pop
     * the keyboard up again.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            skipResumeRefresh = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate so the style is set before the dialog is built.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
        //注册广播
        registerBroadcast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        rootLayout = view.findViewById(R.id.ll_root);
        backButton = (ImageView) view.findViewById(R.id.title_bar_chat_search_back);
        resultListView = (ListView) view.findViewById(R.id.search_list_view);
        searchEditText = (EditText) view.findViewById(R.id.title_bar_chat_search_key);
        cancelButton = (ImageView) view.findViewById(R.id.title_bar_chat_search_cancel);
        noResultText = (TextView) view.findViewById(R.id.tv_no_result);
        noResultImage = (ImageView) view.findViewById(R.id.img_no_result);
        searchEditText.setHint(R.string.action_search);
        resultListView.setDivider(null);
        loadingDialog = new LoadingDialog(getActivity());
        // Routes dialog key events to onKey so the back key can navigate inside the result
        // adapter.
        getDialog().setOnKeyListener(this);
        ThemeManager.getInstance().applyTheme((ViewGroup) view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window stays see-through until the first non-empty keyword switches it to white in
        // onSearchTextChanged.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent_70);
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (skipResumeRefresh) {
            //获取焦点
            requestSearchFocus();
        }
        skipResumeRefresh = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guard so the keyboard is hidden only while the fragment still has an activity.
        if (isAdded()) {
            KeyboardUtils.hideSoftInput(getActivity(), searchEditText);
        }


    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; both use the application context.
        unregisterBroadcast();
    }


    /**
     * 初始化数据
     */
    private void initData() {
        resultAdapter = new ContactSearchAdapter(getActivity());
        resultListView.setAdapter(resultAdapter);

        // Seeds both keys as pending so isAllSearchEmpty sees every result type.
        initResultMap();

        registerListener();

    }

    private void initResultMap() {
        searchResultMap.put(SearchContent.SEARCH_BING, null);
        searchResultMap.put(SearchContent.SEARCH_CONTACT_WITH_BING, null);
    }

    /**
     * 注册事件
     */
    private void registerListener() {
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateKeyboardState());

        resultListView.setOnTouchListener((v, event) -> onListTouch(v, event));

        resultListView.setOnItemClickListener((parent, view, position, id) -> onSearchItemClick(parent, view, position, id));

        // Setting the text to empty also fires the text watcher, which hides this button and the
        // no-result views.
        cancelButton.setOnClickListener(v -> {
            searchEditText.setText("");
            resultAdapter.clear();
        });

        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                onSearchTextChanged(s);
            }
        });


        /**
         * 当点击返回按键 关闭搜索
         */
        backButton.setOnClickListener(v -> {
            closeSearch();
        });


    }

    /**
     * Example: root view height 1920 and visible frame from 0 to 1100 gives 820, which is over
     * 100, so the keyboard counts as shown.
     */
    private void updateKeyboardState() {
        Rect rect = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(rect);
        // 可见区域比根布局矮 100px 以上时视为软键盘已弹出
        keyboardVisible = rootLayout.getRootView().getHeight() - (rect.bottom - rect.top) > 100;
    }

    /**
     * Always returns false, so the list still scrolls and handles clicks after the keyboard is
     * hidden.
     */
    private boolean onListTouch(View v, MotionEvent event) {
        if (keyboardVisible) {
            KeyboardUtils.hideSoftInput(getActivity(), searchEditText);
            keyboardVisible = false;
            return false;
        }

        return false;
    }


    private void onSearchItemClick(AdapterView parent, View view, int position, long id) {
        ShowListItem item = (ShowListItem) resultAdapter.getItem(position);
        if (item instanceof SearchBingItem) {
            SearchBingItem bingItem = (SearchBingItem) item;
            startActivity(BingDetailActivity.newIntent(getActivity(), bingItem.getBingId()));
        } else if (item instanceof BingWithContactSearch) {
            BingWithContactSearch contactSearch = (BingWithContactSearch) item;
            loadingDialog.show();
            // A new id also invalidates the callbacks of any keyword search still running, so only
            // the contact's messages are shown.
            currentSearchId = UUID.randomUUID().toString();
            BingMessageService.getInstance().searchBingMessagesSorted(
                    getActivity(), currentSearchId, contactSearch.getId(),
                    (searchId, bingMessages) -> onContactSearchResult(contactSearch, searchId, bingMessages));
        }

        // Sent for every click; the receiver clears skipResumeRefresh.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action_handle_toast_input"));
    }

    /**
     * The loading dialog is dismissed before the id check, so a stale reply still closes it.
     */
    private void onContactSearchResult(BingWithContactSearch contactSearch, String searchId, List bingMessages) {
        loadingDialog.dismiss();
        if (!searchId.equals(currentSearchId)) {
            return;
        }
        resultAdapter.showContactBings(contactSearch, bingMessages);
    }

    private void registerBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(broadcastReceiver, new IntentFilter("action_handle_toast_input"));
    }

    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(broadcastReceiver);
    }

    private void onSearchTextChanged(Editable s) {
        // Replacing the id makes any DelayedSearch already posted for an earlier keyword do
        // nothing when it fires.
        currentSearchId = UUID.randomUUID().toString();
        keyboardVisible = true;
        // Marks every result type as pending for the new keyword.
        resetResultMap();

        if (StringUtils.isEmpty(s.toString())) {
            resultAdapter.clear();
            resultListView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            noResultText.setVisibility(View.GONE);
            noResultImage.setVisibility(View.GONE);
            return;
        }
        cancelButton.setVisibility(View.VISIBLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.white);

        // Debounce: typing "a" then "ab" within 800 ms posts two runnables, but only the second
        // still matches currentSearchId when they fire.
        new Handler().postDelayed(new DelayedSearch(currentSearchId, s.toString()), 800);

    }

    private void requestSearchFocus() {
        searchEditText.setFocusable(true);
        // The keyboard is shown 100 ms later, on the decor view's queue.
        getActivity().getWindow().getDecorView().postDelayed(() -> {
            showSoftKeyboard();
        }, 100);
    }

    private void showSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            searchEditText.requestFocus();
            inputManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 关闭搜索
     */
    private void closeSearch() {
        KeyboardUtils.hideSoftInput(getActivity(), searchEditText);
        dismiss();

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed on both down and up, but goBack runs only on up, so one
                // press steps back once; otherwise returning false leaves the dialog's default
                // handling.
                if (!keyboardVisible && resultAdapter.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        resultAdapter.goBack();
                    }
                    return true;
                }
                break;

        }
        return false;
    }

    /**
     * 搜索方法
     */
    public class DelayedSearch implements Runnable {

        private String searchId;

        private String keyword;

        public DelayedSearch(final String searchId, final String keyword) {
            this.searchId = searchId;
            this.keyword = keyword;
        }

        @Override
        public void run() {
            // Skipped if the text changed again during the delay.
            if (searchId.equals(currentSearchId)) {
                resultAdapter.clear();
                resultAdapter.setKey(keyword);
                // Both searches use this runnable's id, so their results are checked against the
                // same token.
                searchContacts();
                searchBing();
            }
        }

        private void searchBing() {
            //搜索bing
            BingMessageService.getInstance().searchBingMessages(AtworkApplication.baseContext, searchId, keyword,

                    (searchId, bingMessages) -> onBingResults(searchId, bingMessages));
        }

        private void onBingResults(String searchId, List bingMessages) {
            // Compares this runnable's own id, not the callback argument, with the current one.
            if (!this.searchId.equals(currentSearchId)) {
                return;
            }
            // Results are added before the visibility update, which relies on the map entry for
            // this type.
            resultAdapter.addBingResults(bingMessages);
            updateResultVisibility(SearchContent.SEARCH_BING, bingMessages);
        }

        private void searchContacts() {
            //搜索通讯录
            BingMessageService.getInstance().searchBingContacts(AtworkApplication.baseContext, searchId, keyword,
                    (searchId, contacts) -> onContactResults(searchId, contacts));
        }

        private void onContactResults(String searchId, List contacts) {
            if (!this.searchId.equals(currentSearchId)) {
                return;
            }
            // Contacts are added the same way as message results; the two replies may arrive in
            // either order.
            resultAdapter.addContactResults(contacts);
            updateResultVisibility(SearchContent.SEARCH_CONTACT_WITH_BING, contacts);
        }
    }

    private void resetResultMap() {
        for (Map.Entry<SearchContent, Boolean> entry : searchResultMap.entrySet()) {
            entry.setValue(null);
        }
    }

    /**
     * True only when every entry is false; a pending null or a non-empty true means results may
     * still come. Example: contacts false and messages null gives false.
     */
    private boolean isAllSearchEmpty() {
        for (Boolean result : searchResultMap.values()) {
            if (result == null || true == result) {
                return false;
            }

        }
        return true;
    }

    public enum SearchContent {
        SEARCH_CONTACT_WITH_BING,
        SEARCH_BING;
    }

    /**
     * Example: contacts return empty first, so the map holds false and null, and neither branch
     * changes visibility. Messages then return three items, so the list is shown. If they return
     * empty instead, both entries are false and the no-result view replaces the list.
     */
    private <V> void updateResultVisibility(SearchContent searchContent, List<V> results) {

        searchResultMap.put(searchContent, !CollectionUtils.isEmpty(results));
        if (CollectionUtils.isEmpty(results) && isAllSearchEmpty()) {
            noResultText.setVisibility(View.VISIBLE);
            noResultImage.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.GONE);

        } else if (!CollectionUtils.isEmpty(results)) {
            noResultText.setVisibility(View.GONE);
            noResultImage.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * A keyword search over discussions where the user picks discussions to select or deselect. Each
 * edit of the search field issues a new random token and, unless the text is empty, posts a
 * SearchTask that runs 800 ms later. The task hands the token to DiscussionStore and applies the
 * results only if that token is still the latest one, so only the last edit's search reaches the
 * screen. Selection state lives in selectedIds, seeded from the control action in the arguments.
 * Each toggle is checked against a limit before it is applied and is then reported to
 * SelectDiscussionListActivity.
 */
package com.selnotro.atwork.modules.group.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.group.activity.SelectDiscussionListActivity;
import com.selnotro.atwork.modules.group.adaptar.DiscussionResultAdapter;
import com.selnotro.atwork.modules.group.module.DiscussionSelectControlAction;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.modules.group.sessiontype.SessionTypeHandler;
import com.selnotro.atwork.store.DiscussionStore;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.KeyboardUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class DiscussionSearchFragment extends BaseFragment {

    private View backView;
    private EditText searchEditText;
    private ImageView clearSearchView;
    private RelativeLayout searchResultLayout;
    private RecyclerView resultRecyclerView;
    private LinearLayout noResultLayout;
    private DiscussionResultAdapter resultAdapter;

    /**
     * Delayed SearchTasks are posted here and never removed; a stale task is made harmless by the
     * token check in run instead.
     */
    private Handler mHandler = new Handler();

    private SearchTask searchTask;
    /**
     * A fresh UUID on every text change, including when the field is cleared. Tasks and store
     * callbacks carrying any older token do nothing.
     */
    private String searchToken;
    /**
     * Ids of selected discussions, kept apart from the result objects so a new result list can be
     * re-marked in markSelected.
     */
    private Set<String> selectedIds = new HashSet<>();
    private SelectToHandleAction selectHandleAction;
    private DiscussionSelectControlAction controlAction;
    /**
     * Stays 0 when the arguments carry no control action.
     */
    private int maxCount;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_discussion, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initRecyclerView must come before registerListener, which attaches a click listener to
        // the resultAdapter created there.
        initRecyclerView();
        registerListener();
        initData();
        initHint();
    }

    /**
     * Copies the preselected ids, the optional handle action and the maximum from the control
     * action; with no arguments all three keep their defaults.
     */
    private void initData() {
        if(getArguments() != null) {
            controlAction = getArguments().getParcelable("DATA_DISCUSSION_SELECT_CONTROL_ACTION");
            if(controlAction != null) {
                List<String> selectedList = controlAction.getSelectedDiscussionIds();
                if (null != selectedList) {
                    selectedIds.addAll(selectedList);
                }
                selectHandleAction = controlAction.getSelectToHandleAction();
                maxCount = controlAction.getMax();
            }
        }
    }

    private void initRecyclerView() {
        // set a LinearLayoutManager with default orientation
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        resultRecyclerView.setLayoutManager(linearLayoutManager); // set LayoutManager to RecyclerView
        resultAdapter = new DiscussionResultAdapter(getActivity());
        resultRecyclerView.setAdapter(resultAdapter);
    }

    @Override
    protected void findViews(View view) {
        backView = view.findViewById(R.id.title_bar_chat_search_back);
        searchEditText = (EditText) view.findViewById(R.id.title_bar_chat_search_key);
        clearSearchView = (ImageView) view.findViewById(R.id.title_bar_chat_search_cancel);
        searchResultLayout = (RelativeLayout) view.findViewById(R.id.rl_search_result);
        resultRecyclerView = (RecyclerView) view.findViewById(R.id.rv_result);
        noResultLayout = (LinearLayout) view.findViewById(R.id.ll_no_result);
    }

    private void initHint() {
        searchEditText.setHint(R.string.search_discussion);
    }

    private void registerListener() {
        backView.setOnClickListener((v) -> {
                onBackPressed();
        });

        clearSearchView.setOnClickListener(this::onClearClick);

        searchEditText.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isEmpty(s.toString())) {
                    clearSearchView.setVisibility(View.VISIBLE);
                } else {
                    clearSearchView.setVisibility(View.GONE);
                }
                // Every edit restarts the search, even one that only changes the visibility of the
                // clear icon.
                startSearch(s.toString());
            }
        });

        resultAdapter.setOnItemClickListener((Discussion discussion) -> {
                toggleDiscussion(discussion);
        });

        resultRecyclerView.setOnTouchListener((View v, MotionEvent event) -> {
            // Returning false leaves the touch unconsumed, so the list still scrolls and its items
            // still get clicks after the keyboard is hidden.
            return hideKeyboardOnTouch(v, event);
        });

    }

    private void onClearClick(View view){
        // Setting the text to empty also fires the watcher, whose startSearch("") issues a new
        // token, so any pending search result is discarded.
        searchEditText.setText("");
        resetResults();
    }

    /**
     * Only selecting is limit-checked; deselecting always goes through. After the flag flips,
     * selectedIds follows it, the adapter redraws and the activity is told of the change.
     */
    private void toggleDiscussion(Discussion discussion) {

        if(!discussion.isSelect()) {

            //如果选择到校验的上线立刻返回
            if(exceedsLimit(discussion)) {
                return;
            }
        }

        discussion.select(!discussion.isSelect());
        if(discussion.isSelect()) {
            selectedIds.add(discussion.getId());
            toast(R.string.add_successfully);
        } else {
            selectedIds.remove(discussion.getId());
        }
        resultAdapter.notifyDataSetChanged();
        SelectDiscussionListActivity.onDiscussionSelectChanged(discussion);
    }

    private boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        KeyboardUtils.hideSoftInput(getActivity(), searchEditText);
        return false;
    }

    private void resetResults() {
        // The result layout stays visible but empty, while the no-result view is hidden, so a
        // cleared search does not show the empty message.
        resultAdapter.clearData();
        searchResultLayout.setVisibility(View.VISIBLE);
        noResultLayout.setVisibility(View.GONE);
    }

    private void startSearch(String keyword) {
        // The token changes before the empty check, so clearing the field also cancels a search
        // posted moments earlier. Typing "a" then "ab" within 800 ms posts two tasks; when the
        // first runs its token no longer matches, so only "ab" is searched.
        searchToken = UUID.randomUUID().toString();
        if (StringUtils.isEmpty(keyword)) {
            resetResults();
            return;
        }

        searchTask = new SearchTask(searchToken, keyword);
        mHandler.postDelayed(searchTask, 800);
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    /**
     * Starts at true so any path that fails to clear it blocks the selection. With a handle action
     * the decision goes to SessionTypeHandler. Otherwise, with maxCount 5 and 5 ids already
     * selected, 5 + 1 > 5 shows the max tip and blocks; with 4 selected it passes.
     */
    private boolean exceedsLimit(Discussion discussion) {
        boolean result = true;
        if(hasHandleAction()) {
            result = SessionTypeHandler.instance.isOverSelectLimit(selectHandleAction, discussion);
        } else {
            if(selectedIds.size() + 1 > maxCount) {
                toast(controlAction.getMaxTip());
            } else {
                result = false;
            }
        }
        return result;
    }

    private boolean hasHandleAction() {
        return selectHandleAction != null;
    }

    /**
     * Carries the token it was created with, so a delayed run and the store callback can both tell
     * whether a newer search has replaced it.
     */
    public class SearchTask implements Runnable {

        private String token;
        private String keyword;

        public SearchTask(String token, String keyword) {
            this.token = token;
            this.keyword = keyword;
        }

        @Override
        public void run() {
            // Compared at run time, after the 800 ms delay, so an edit made in between cancels
            // this search before it reaches the store.
            if (token.equals(searchToken)) {
                resultAdapter.clearData();
                // The token is passed through to the store and returned with the result, so the
                // callback can check it again.
                DiscussionStore.getInstance().searchDiscussions(token, keyword, this::onSearchResult);
            }
        }

        /**
         * 搜索结果处理
         * @param token
         * @param result
         */
        private void onSearchResult(String token, List<Discussion> result) {
            // The token checked here is the one the store returned, which covers results that
            // arrive after the user has typed again.
            if(token.equals(searchToken)) {
                markSelected(result);
                refreshResults(result);
                updateEmptyView(result);
            }
        }

        /**
         * Result objects come fresh from the store, so their selection flags are restored from
         * selectedIds before display.
         */
        public void markSelected(List<Discussion> result) {
            if (result == null) {
                return;
            }
            for (Discussion discussion : result) {
                if (selectedIds.contains(discussion.getId())) {
                    discussion.select(true);
                }
            }
        }

        public void refreshResults(List<Discussion> result) {
            if (result == null) {
                return;
            }
            resultAdapter.setData(result);
        }

        /**
         * An empty result swaps the result layout for the no-result view; a non-empty one does the
         * reverse.
         */
        private void updateEmptyView(List<Discussion> result) {
            if (CollectionUtils.isEmpty(result)) {
                noResultLayout.setVisibility(View.VISIBLE);
                searchResultLayout.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.GONE);
                searchResultLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(Discussion discussion);
    }
}

/*
 * Searches the employees of one organisation in a full-screen dialog as the user types, then opens
 * a personal info screen for the tapped result. Each text change stamps a new random request id,
 * and every search is posted with an 800 ms delay and carries the id current at posting time.
 * SearchRunnable runs only if its id is still current, and onSearchResult applies only results
 * whose id matches, so older input and late responses are dropped. The background switches from
 * dimmed to white once a search starts, and the keyboard is shown on resume unless a result was
 * just opened.
 */
package com.selnotro.atwork.modules.contact.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi.UserCallback;
import com.selnotro.atwork.component.BaseDialogFragment;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.model.SearchOptionsBuilder;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.adapter.EmployeeSearchAdapter;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.theme.manager.ThemeManager;

import java.util.List;
import java.util.UUID;

/**
 * “通讯录”页面搜索界面
 */
public class ContactSearchFragment extends BaseDialogFragment {
    private static final java.lang.String TAG = ContactSearchFragment.class.getSimpleName();

    private View rootLayout;
    private ImageView backButton;
    private EditText searchEditText;
    private ListView listView;
    private ImageView cancelButton;

    private TextView noResultText;
    private ImageView noResultImage;
    private TextView searchLabel;

    private String mOrgCode;
    private EmployeeSearchAdapter adapter;

    /**
     * Replaced on every text change; SearchRunnable and onSearchResult compare their own id
     * against it to drop stale work.
     */
    private String currentRequestId;
    /**
     * Cleared when a result opens PersonalInfoActivity, so coming back from that screen does not
     * pop the keyboard; onResume sets it again for later resumes.
     */
    private boolean focusOnResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_search, container, false);

        rootLayout = contentView.findViewById(R.id.ll_root);

        backButton = (ImageView) contentView.findViewById(R.id.title_bar_chat_search_back);
        listView = (ListView) contentView.findViewById(R.id.search_list_view);
        searchEditText = (EditText) contentView.findViewById(R.id.title_bar_chat_search_key);
        cancelButton = (ImageView) contentView.findViewById(R.id.title_bar_chat_search_cancel);
        noResultText = (TextView) contentView.findViewById(R.id.tv_no_result);
        noResultImage = (ImageView) contentView.findViewById(R.id.img_no_result);
        searchLabel = (TextView)contentView.findViewById(R.id.title_ba_search_label);

        searchEditText.setHint(R.string.action_search);
        listView.setDivider(null);

        ThemeManager.getInstance().applyTheme((ViewGroup) contentView);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Dimmed until the first search, when search() switches the window to white.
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

        if(focusOnResume){
            requestSearchFocus();
        }

        focusOnResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if(isAdded()){
            KeyboardUtils.hideSoftInput(getActivity(), searchEditText);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initData() {
        // Assumes arguments were supplied; with no arguments this line throws.
        mOrgCode = getArguments().getString("data_org_code");

        registerListener();

        adapter = new EmployeeSearchAdapter(getActivity());
    }

    private void registerListener() {
        listView.setOnTouchListener((v, event) -> onListTouch(v, event));
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));

        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // A fresh id is made even when the text is cleared. For example, typing "a" then
                // "ab" within 800 ms posts two runnables, but the first finds its id no longer
                // current and returns, so only "ab" is searched.
                currentRequestId = UUID.randomUUID().toString();

                String searchInput = s.toString();
                // Cleared input resets the screen to an empty list with no result message, cancel
                // button or search label.
                if (StringUtils.isEmpty(searchInput)) {
                    adapter.clear();
                    cancelButton.setVisibility(View.GONE);

                    listView.setVisibility(View.VISIBLE);
                    noResultText.setVisibility(View.GONE);
                    noResultImage.setVisibility(View.GONE);


                    hideSearchLabel();
                } else {
                    showSearchLabel();

                    cancelButton.setVisibility(View.VISIBLE);

                    if (!canSearch(searchInput)) {
                        return;
                    }

                    search(searchInput);
                }


            }
        });

        searchEditText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        // Reuses the current request id, so a label search and a pending typed search for the same
        // text both pass the id checks.
        searchLabel.setOnClickListener(v -> search(searchEditText.getText().toString()));

        backButton.setOnClickListener(v -> {closeSearch();});

        rootLayout.setOnClickListener(v -> onRootClick(v));
    }

    /**
     * Returns false so the list still handles the touch for scrolling and item clicks after the
     * keyboard is hidden.
     */
    private boolean onListTouch(View v, MotionEvent event) {
        KeyboardUtils.hideSoftInput(getActivity(), searchEditText);
        return false;
    }

    private void onCancelClick(View v) {
        // Setting empty text also triggers afterTextChanged, which resets the views and
        // invalidates pending searches.
        searchEditText.setText("");
        adapter.clear();
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object itemObject = parent.getItemAtPosition(position);
        // Only Employee rows open a profile; any other row type is ignored.
        if (itemObject instanceof Employee){
            focusOnResume = false;

            Employee employee = (Employee) itemObject;
            UserManager.getInstance().loadUser(getActivity(), employee.userId, employee.domainId, new UserCallback() {
                @Override
                public void onSuccess(User user) {
                    // The activity is checked because the user load can finish after the dialog is
                    // gone.
                    if (user != null && getActivity() != null) {
                        getActivity().startActivity(PersonalInfoActivity.createIntent(getActivity().getApplicationContext(), user));
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ErrorHandleUtil.handleError(errorCode, errorMsg);
                }
            });
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed; other editor actions return false and get default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            KeyboardUtils.hideSoftInput(getActivity(), searchEditText);

            search(searchEditText.getText().toString());
            return true;
        }
        return false;
    }

    private void onRootClick(View v) {
        if (AppConfig.allowRootClickClose) {
            closeSearch();
        }
    }

    private void search(String key) {
        getDialog().getWindow().setBackgroundDrawableResource(R.color.white);

        // The Handler is bound to the calling thread's looper, here the UI thread of the
        // listeners, so SearchRunnable touches views on that thread.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new SearchRunnable(currentRequestId, key), 800);
    }

    /**
     * Non-empty input always passes; empty input passes only when the search config allows empty
     * searches.
     */
    private boolean canSearch(String searchInput) {
        if (!StringUtils.isEmpty(searchInput)) {
            return true;
        }

        if (AppConfig.searchConfig.allowEmptySearch()) {
            return true;
        }

        return false;
    }

    private void hideSearchLabel() {
        searchLabel.setVisibility(View.GONE);
    }

    private void showSearchLabel() {
        if (AppConfig.searchConfig.isSearchLabelVisible()) {
            searchLabel.setVisibility(View.VISIBLE);
        }
    }

    private void requestSearchFocus() {
        searchEditText.setFocusable(true);

        // The keyboard is shown 100 ms later through the activity's decor view, not straight away.
        getActivity().getWindow().getDecorView().postDelayed(() -> showSoftInput(), 100);
    }

    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (null != imm) {
            searchEditText.requestFocus();
            // SHOW_FORCED asks the input method to show the keyboard even though focus was only
            // just requested.
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    private void closeSearch() {
        KeyboardUtils.hideSoftInput(getActivity(), searchEditText);

        dismiss();
    }

    /**
     * Called with the id echoed back by EmployeeManager; a mismatch means newer input arrived and
     * the result is discarded. The adapter is attached again here because SearchRunnable detached
     * it.
     */
    public void onSearchResult(String requestId, List<Employee> employeeList){
        if(!requestId.equals(currentRequestId)){
            return;
        }

        adapter.setData(employeeList);
        listView.setAdapter(adapter);

        // Both a null and an empty list hide the list and show the no result text and image.
        if (CollectionUtils.isEmpty(employeeList)) {
            listView.setVisibility(View.GONE);

            noResultText.setVisibility(View.VISIBLE);
            noResultImage.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);

            noResultText.setVisibility(View.GONE);
            noResultImage.setVisibility(View.GONE);
        }
    }

    /**
     * Captures the request id and key at posting time so a delayed run can tell whether it is
     * still wanted.
     */
    public class SearchRunnable implements Runnable {
        private String key;
        private String requestId;

        public SearchRunnable(String requestId, String key) {
            this.requestId = requestId;
            this.key = key;
        }

        @Override
        public void run() {
            if(!requestId.equals(currentRequestId)){
                return;
            }

            // Detaching the adapter hides the previous results while the new search is in flight.
            listView.setAdapter(null);

            adapter.setKey(key);

            // Offline employees are excluded from this first search.
            SearchOptionsBuilder options = SearchOptionsBuilder.newBuilder().setIncludeOffline(false);
            EmployeeManager.getInstance().searchEmployees(AtworkApplication.baseContext, mOrgCode, currentRequestId, key, options, new EmployeeManager.SearchResultCallback() {
                @Override
                public void onSuccess( String requestId, List<Employee> employeeList) {
                    onSearchResult(requestId, employeeList);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // When tryHandleError does not handle the error, one retry is made; the retry
                    // has no failure handler of its own, so it does not retry again.
                    if(ErrorHandleUtil.tryHandleError(errorCode, errorMsg)){
                    }else{
                        retrySearch();//retry
                    }
                }
            });
        }

        public void retrySearch() {
            // The retry passes the captured id and no options builder; its results still go
            // through the id check in onSearchResult.
            EmployeeManager.getInstance().searchEmployees(AtworkApplication.baseContext, mOrgCode, requestId, key, new EmployeeManager.SimpleSearchCallback() {
                @Override
                public void onSuccess(String requestId, List<Employee> employeeList) {
                    onSearchResult(requestId, employeeList);
                }
            });
        }
    }
}

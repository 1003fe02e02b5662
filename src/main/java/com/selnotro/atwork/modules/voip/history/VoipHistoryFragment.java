/*
 * Shows the user's past VoIP meeting groups, opens a user search, and starts a new meeting by
 * picking participants. onStart and any local "action_refresh" broadcast both call loadData, which
 * runs VoipMeetingGroupLoader under loader id 0. onLoadFinished copies the result into the list
 * the adapter was built with and redraws it. initData must have run before a load finishes,
 * because updateMeetingGroups uses both meetingGroups and adapter. A new meeting fetches the login
 * user, opens UserSelectActivity with that user preselected, and on RESULT_OK opens
 * VoipSelectModeActivity with the chosen users plus the login user.
 */
package com.selnotro.atwork.modules.voip.history;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.search.component.SearchHeadView;
import com.selnotro.atwork.modules.search.dialog.SearchDialogFragment;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchContent;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.modules.voip.adapter.VoipHistoryAdapter;
import com.selnotro.atwork.modules.voip.loader.VoipMeetingGroupLoader;
import com.selnotro.atwork.modules.voip.util.VoipUtils;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class VoipHistoryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Passed to the user selector as the caller tag in onStartVoipClick.
     */
    private static final String TAG = "a";
    private ImageView backButton;
    private SearchHeadView searchHead;
    private TextView mTvTitle;
    private TextView startVoipButton;
    private RecyclerView historyList;

    /**
     * The adapter receives this exact list instance in initData, so updates must change its
     * contents in place; assigning a new list would leave the adapter showing the old one.
     */
    private List<VoipMeetingGroup> meetingGroups;

    private VoipHistoryAdapter adapter;
    /**
     * Registered in onCreate and unregistered in onDestroy, so a broadcast sent through refresh()
     * reloads the list at any time in between, not only while the screen is visible.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_refresh".equals(action)) {
                loadData();
            }

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_refresh");
        // refresh() and onDestroy use the same LocalBroadcastManager on the application context,
        // so sending, registering and unregistering all go through one instance.
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(refreshReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voip_history, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both calls dereference the view fields assigned in initViews, so those fields must
        // already be set here.
        registerListener();
        initTitle();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Creating the list and adapter here, before onStart calls loadData, means onLoadFinished
        // never meets a null list or adapter.
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so meetings that ended while the user was away
        // appear in the list.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(refreshReceiver);
    }

    private void loadData() {
        // initLoader hands back the existing loader when id 0 already exists, so repeated calls
        // reuse one loader; forceLoad then makes it query again even if it already holds a result.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        // The cast holds because onCreateLoader only builds a VoipMeetingGroupLoader, typed as a
        // loader of List<VoipMeetingGroup>.
        updateMeetingGroups(loader, (List<VoipMeetingGroup>) data);
    }

    @Override
    protected void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        searchHead = (SearchHeadView) view.findViewById(R.id.search_bar);
        startVoipButton = (TextView) view.findViewById(R.id.tv_start_voip_conf);
        historyList = (RecyclerView) view.findViewById(R.id.rv_voip_history);
    }

    private void initTitle() {
        mTvTitle.setText(R.string.label_voip_meeting_chat_pop);
        searchHead.setHint(R.string.voip_search_tip);
    }

    private void initData() {

        meetingGroups = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        adapter = new VoipHistoryAdapter(getActivity(), meetingGroups);
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(adapter);
    }

    private void registerListener() {
        backButton.setOnClickListener(v-> {
            finish();
        });
        startVoipButton.setOnClickListener(v-> {
            onStartVoipClick(v);
        });
        // Giving focus to the search box opens the search dialog instead of letting the user type
        // inline.
        searchHead.getEditTextSearch().setOnFocusChangeListener((v, hasFocus)-> {
            onSearchFocusChange(v, hasFocus);
        });
    }
    // Request code for picking the participants of a new VoIP meeting
    private static final int VOIP_CREATE_REQUEST_CODE = 0x01;
    /**
     * A running phone call is checked first and ends the method. A running VoIP meeting only shows
     * a toast. Only when neither is active does it fetch the login user and open the selector.
     */
    private void onStartVoipClick(View v) {
        if(KeyboardUtils.isHandlingSystemCall()) {
            ToastUtil.showToast(R.string.alert_is_handling_system_call);
            return;
        }
        if(VoipUtils.isHandlingVoipCall()){
            ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
        }else {
            // The login user is added inside the callback, so the selector opens with the caller
            // already chosen.
            List<ShowListItem> selectedUsers = new ArrayList<>();

            AtworkApplication.getLoginUser(new UserApi.UserCallback() {

                @Override
                public void onSuccess(@NonNull User result) {
                    selectedUsers.add(result);

                    UserSelectControlAction action = new UserSelectControlAction();
                    action.setSelectMode(UserSelectActivity.SelectMode.SELECT);
                    action.setSelectAction(UserSelectActivity.SelectAction.VOIP);
                    action.setSelectedContacts(selectedUsers);
                    action.setCallerTag(TAG);
                    Intent intent = UserSelectActivity.createIntent(getActivity(), action);

                    // The chosen users are read back in onActivityResult, which matches on this
                    // request code.
                    startActivityForResult(intent, VOIP_CREATE_REQUEST_CODE);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ErrorHandleUtil.handleError(errorCode, errorMsg);
                }
            });

        }
    }
    private void onSearchFocusChange(View v, boolean hasFocus) {
        if(hasFocus){
            SearchDialogFragment fragment = new SearchDialogFragment();
            fragment.setSearchAction(SearchAction.VOIP);
            fragment.addSearchContent(SearchContent.SEARCH_USER);
            fragment.show(getActivity().getSupportFragmentManager(), "SearchDialog");
            // Clearing focus lets the next tap on the box fire a new focus change and open the
            // dialog again; otherwise the box would keep focus and a second tap would do nothing.
            searchHead.getEditTextSearch().clearFocus();
        }
    }

    /**
     * Static so that other screens can ask every registered instance to reload without holding a
     * reference to it.
     */
    public static void refresh() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent("action_refresh"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(VOIP_CREATE_REQUEST_CODE == requestCode) {
            if(Activity.RESULT_OK == resultCode) {
                AtworkApplication.getLoginUser(new UserApi.UserCallback() {

                    @Override
                    public void onSuccess(@NonNull User result) {
                        // The selection is read from the selector's static store, not from the
                        // result Intent. The login user is added again here, so the meeting list
                        // includes the caller.
                        List<ShowListItem> users = UserSelectActivity.SelectedUserStore.getSelectedUsers();
                        users.add(result);

                        Intent voipSingleIntent = VoipSelectModeActivity.createIntent(getActivity(), (ArrayList<ShowListItem>) users);
                        startActivity(voipSingleIntent);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ErrorHandleUtil.handleError(errorCode, errorMsg);
                    }
                });

            }
        }
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    @Override
    public android.support.v4.content.Loader<List<VoipMeetingGroup>> onCreateLoader(int id, Bundle args) {
        // The id is ignored because loadData only ever uses id 0.
        return new VoipMeetingGroupLoader(getActivity());
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
    }

    public void updateMeetingGroups(android.support.v4.content.Loader<List<VoipMeetingGroup>> loader, List<VoipMeetingGroup> data) {
        // Clearing and refilling keeps the same list instance the adapter holds. An empty result
        // empties the screen, for example three shown groups become zero after a load that returns
        // none.
        meetingGroups.clear();
        meetingGroups.addAll(data);
        adapter.notifyDataSetChanged();

    }
}

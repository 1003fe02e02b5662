/*
 * Shows which members have or have not read one discussion message, and lets the user switch
 * between the two lists. onActivityCreated runs initData, which reads the mode, message id and org
 * code from the arguments and starts loadReadStatus. The server's receipts are keyed by recipient
 * id, with the logged-in user removed, then resolved into list items through ReadStatusHelper. The
 * items get their read times, are sorted and displayed, and an online-status fetch then redraws
 * the list. The right title-bar text flips the mode and reloads; initData relies on initViews
 * having already bound listView and loadingDialog.
 */
package com.selnotro.atwork.modules.group.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.api.sdk.discussion.responseJson.QueryReadOrUnreadResponseJson;
import com.selnotro.atwork.api.sdk.user.UserApi.UserCallback;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.ModelUtil;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.OnlineStatusManager;
import com.selnotro.atwork.modules.contact.adapter.ClassicContactAdapter;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ReadStatusHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscussionReadUnreadFragment extends BaseFragment {
    private static final String TAG = "DiscussionReadUnreadFragment";
    private ListView listView;
    private View backView;
    private TextView mTitleView;
    private TextView rightTextView;
    /**
     * Mode of the list on screen; it stays null until set from the arguments, and loadReadStatus
     * and onRightTextClick treat null as Unread.
     */
    private ReadOrUnread readOrUnread;
    private ClassicContactAdapter adapter;
    private String messageId;
    private LoadingDialog loadingDialog;
    /**
     * Org code taken from the arguments and handed unchanged to ReadStatusHelper.queryUsers.
     */
    private String mOrgCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_read_unread, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter and first load must exist before listeners are attached, so initData runs
        // first.
        initData();
        registerListener();
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void initViews(View rootView) {
        rightTextView = (TextView) rootView.findViewById(R.id.title_bar_common_right_text);
        mTitleView = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        listView = (ListView) rootView.findViewById(R.id.group_read_un_read_list_view);
        backView = rootView.findViewById(R.id.title_bar_common_back);

        rightTextView.setVisibility(View.VISIBLE);
        // The title starts at a count of 0 and is replaced by refreshList once the users arrive.
        mTitleView.setText(getResources().getString(R.string.group_un_read_title, 0));
        rightTextView.setText(R.string.check_read);
        loadingDialog = new LoadingDialog(mActivity);
    }

    private void registerListener() {
        backView.setOnClickListener(view -> getActivity().finish());
        listView.setOnItemClickListener(this::onItemClick);
        rightTextView.setOnClickListener(this::onRightTextClick);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ShowListItem item = (ShowListItem) parent.getItemAtPosition(position);
        // The list item carries only an id and domain, so the full User is fetched before the
        // profile opens; the callback checks getActivity because the fragment may be detached when
        // it returns.
        UserManager.getInstance().queryUserInfo(mActivity, item.getId(), item.getDomainId(), new UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                if (getActivity() != null) {
                    startActivity(PersonalInfoActivity.createIntent(getActivity(), user));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    private void onRightTextClick(View view) {
        // A plain toggle: a Read list, or no mode yet, switches to Unread; an Unread list switches
        // to Read.
        if (readOrUnread == null || ReadOrUnread.Read.equals(readOrUnread)) {
            readOrUnread = ReadOrUnread.Unread;
        } else if (ReadOrUnread.Unread.equals(readOrUnread)) {
            readOrUnread = ReadOrUnread.Read;
        }
        // Each toggle queries the server again; nothing from the previous mode is kept.
        loadReadStatus();
    }

    private void initData() {
        adapter = new ClassicContactAdapter(getActivity(), false);
        listView.setAdapter(adapter);
        Bundle bundle = getArguments();
        if (bundle != null) {
            readOrUnread = (ReadOrUnread) bundle.getSerializable("read_or_unread");
            messageId = bundle.getString("message_id");
            mOrgCode = bundle.getString("DISCUSSION_ORG_CODE");
            // Without arguments nothing loads until the user taps the right text.
            loadReadStatus();
        }
    }

    private void refreshList(List<? extends ShowListItem> lists) {

        // The result arrives asynchronously, and getResources cannot be used once the fragment is
        // no longer added, so the update is skipped.
        if (isAdded()) {
            // The right text always names the other list, and the adapter is put in read mode only
            // for the Read list.
            if (ReadOrUnread.Unread.equals(readOrUnread)) {
                rightTextView.setText(R.string.check_read);
                mTitleView.setText(getResources().getString(R.string.group_un_read_title, lists.size()));
                updateAdapter(lists, false);
            } else if (ReadOrUnread.Read.equals(readOrUnread)) {
                rightTextView.setText(R.string.check_unread);
                mTitleView.setText(getResources().getString(R.string.group_read_title, lists.size()));
                updateAdapter(lists, true);
            }
        }
    }

    private void loadReadStatus() {
        // The dialog is dismissed only in onUsersLoaded, after both lookups have returned.
        loadingDialog.show();
        if (readOrUnread == null) {
            readOrUnread = ReadOrUnread.Unread;
        }

        // The enum constant's name, "Read" or "Unread", is the value sent to the API.
        DiscussionApi.getInstance().queryReadOrUnread(getActivity(), this.readOrUnread.toString(), messageId, this::onReadStatusLoaded);
    }

    private void onReadStatusLoaded(List<QueryReadOrUnreadResponseJson.QueryReadUnreadResultJson> readUnreadList) {
        // If two receipts share a recipient id, the later one in the list wins.
        HashMap<String, QueryReadOrUnreadResponseJson.QueryReadUnreadResultJson> hashMap = buildReadMap(readUnreadList);
        List<String> userIdList = new ArrayList<>();
        userIdList.addAll(hashMap.keySet());
        // The map is captured in the lambda so the resolved users can be paired with their
        // receipts.
        ReadStatusHelper.queryUsers(getActivity(), userIdList, mOrgCode, users -> onUsersLoaded(hashMap, users));

    }

    private void onUsersLoaded(HashMap<String, QueryReadOrUnreadResponseJson.QueryReadUnreadResultJson> hashMap, List<? extends ShowListItem> users) {
        // Ids are taken from the resolved items, not the map keys, because queryUsers decides
        // which users come back.
        List<String> userIdList = ModelUtil.toIdList(users);
        // The online-status request is asynchronous; the list is filled below without waiting, and
        // its callback only redraws.
        loadUserInfo(userIdList);
        // Read times must be set and sorted before refreshList hands the items to the adapter.
        bindReadTime(hashMap, users);
        refreshList(users);
        loadingDialog.dismiss();

    }

    private void bindReadTime(HashMap<String, QueryReadOrUnreadResponseJson.QueryReadUnreadResultJson> hashMap, List<? extends ShowListItem> users) {
        for (ShowListItem showListItem : users) {
            // Relies on every resolved item's id being a key of hashMap; items that are neither
            // User nor Employee get no read time.
            if (showListItem instanceof User) {
                ((User) showListItem).readTime = hashMap.get(showListItem.getId()).receiptTime;
            } else if (showListItem instanceof Employee) {
                ((Employee) showListItem).mReadTime = hashMap.get(showListItem.getId()).receiptTime;
            }

        }
        // Sorts the list in place after the read times are set.
        ModelUtil.sortItems(users);
    }


    private void updateAdapter(List<? extends ShowListItem> lists, boolean isRead) {
        if (adapter != null) {
            // The old rows are cleared and the mode is set before the new rows are added, so every
            // row uses the new mode.
            adapter.clear();
            adapter.setReadMode(isRead);
            adapter.addAll(lists);
        }
    }


    private HashMap<String, QueryReadOrUnreadResponseJson.QueryReadUnreadResultJson> buildReadMap(List<QueryReadOrUnreadResponseJson.QueryReadUnreadResultJson> readUnreadList) {
        HashMap<String, QueryReadOrUnreadResponseJson.QueryReadUnreadResultJson> readMap = new HashMap<>();
        for (QueryReadOrUnreadResponseJson.QueryReadUnreadResultJson json : readUnreadList) {
            // Receipts are keyed by their recipient field, the same id later matched against each
            // item's getId.
            readMap.put(json.to, json);
        }

        // Drops the current user, so with five receipts including oneself the title shows 4.
        readMap.remove(LoginUserInfo.getInstance().getLoginUserId(mActivity));

        return readMap;
    }

    /**
     * The constant names double as the query value sent by loadReadStatus and as the
     * "read_or_unread" argument.
     */
    public enum ReadOrUnread implements Serializable {

        Read,

        Unread
    }

    @Override
    protected boolean onBackPressed() {
        getActivity().finish();
        return false;
    }


    private void loadUserInfo(List<String> userIds) {
        OnlineStatusManager.getInstance().loadOnlineStatusList(mActivity, userIds, this::onUserInfoLoaded);
    }


    /**
     * The status list itself is not used here; the callback only asks the adapter to redraw.
     */
    private void onUserInfoLoaded(List onlineStatusList) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }
}

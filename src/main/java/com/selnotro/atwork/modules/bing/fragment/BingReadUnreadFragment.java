/*
 * Shows the members of a bing room in two lists, those who have confirmed and those who have not,
 * and a title-bar button switches between them. After the activity is created, initData reads the
 * room id and starting mode from the arguments and shows a loading dialog. It then chains
 * callbacks: the room is loaded, then its members' list items, then the message receipts, whose
 * timestamps are merged in as read times. The merged items are cached in showListItems, so
 * switching modes only re-filters the cache. Each filter pass updates the title and adapter, then
 * loads online status and redraws the list.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage;
import com.selnotro.atwork.infrastructure.utils.ModelUtil;
import com.selnotro.atwork.manager.FloatWindowManager;
import com.selnotro.atwork.manager.OnlineStatusManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.modules.chat.service.BingMessageService;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.adapter.ClassicContactAdapter;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ReadStatusHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BingReadUnreadFragment extends BaseFragment {
    private static final String TAG = "BingReadUnreadFragment";
    /**
     * Every member of the room, with read times merged in. It is filled once per load, and each
     * mode switch filters it again instead of querying the room.
     */
    private List<ShowListItem> showListItems = new ArrayList<>();
    private LoadingDialog loadingDialog;
    private ClassicContactAdapter adapter;
    private ListView listView;
    private View backView;
    private TextView rightText,mTitleView;
    private BingRoom bingRoom;
    private String mBingId;
    /**
     * Current mode, taken from the arguments. While it is null, filterItems returns an empty list
     * and updateTitle changes nothing, so the list stays empty until the button is pressed.
     */
    private ReadOrUnread readOrUnread;
    private View mVFakeStatusBar;
    public enum ReadOrUnread implements Serializable {Read, Unread}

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

        initData();
        registerListener();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void initViews(View view) {
        rightText = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        mTitleView = (TextView) view.findViewById(R.id.title_bar_common_title);
        mVFakeStatusBar = view.findViewById(R.id.v_fake_statusbar);

        listView =  (ListView) view.findViewById(R.id.group_read_un_read_list_view);
        backView = view.findViewById(R.id.title_bar_common_back);

        rightText.setVisibility(View.VISIBLE);

        // Shows a count of 0 until the real filtered list replaces it in updateTitle.
        mTitleView.setText(getResources().getString(R.string.not_had_confirmed_title, 0));
        rightText.setText(R.string.had_confirmed);
        loadingDialog = new LoadingDialog(mActivity);
    }

    private void registerListener() {
        backView.setOnClickListener((v) -> getActivity().finish());

        listView.setOnItemClickListener((parent, view, position, id) -> {
            ShowListItem item = (ShowListItem) parent.getItemAtPosition(position);
            // Loads the full user before opening the profile. Because the callback can arrive
            // after the fragment is detached, it checks getActivity first.
            UserManager.getInstance().loadUser(mActivity, item.getId(), item.getDomainId(), new UserApi.UserCallback() {
                @Override
                public void onSuccess(@NonNull User user) {
                    if (null != getActivity()) {
                        startActivity(PersonalInfoActivity.createIntent(getActivity(),user));
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    ErrorHandleUtil.handleError(i, s);
                }
            });
        });

        // Cycles the mode: null or Read becomes Unread, and Unread becomes Read. refreshData then
        // re-filters the cached members without reloading anything.
        rightText.setOnClickListener(v -> {
            if (readOrUnread == null || ReadOrUnread.Read.equals(readOrUnread)) {
                readOrUnread = ReadOrUnread.Unread;
            } else if (ReadOrUnread.Unread.equals(readOrUnread)) {
                readOrUnread = ReadOrUnread.Read;
            }
            refreshData();
        });

    }


    private void initData() {
        adapter = new ClassicContactAdapter(getActivity(), false);

        listView.setAdapter(adapter);



        // Without arguments, no id is read, no dialog is shown and nothing is loaded.
        Bundle data = getArguments();
        if (null != data) {
            readOrUnread = (ReadOrUnread) data.getSerializable("read_or_unread");
            mBingId = data.getString("bing_id");

            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();

            FloatWindowManager.getInstance().queryBingRoom(getActivity(), mBingId, this::onRoomLoaded);

        }
    }

    /**
     * Turns the room's member list into ids and resolves them to list items under the room's org
     * code, which continues the chain into loadReceipts.
     */
    private void onRoomLoaded(BingRoom room) {
        bingRoom = room;
        List<String> userIds = ModelUtil.toIdList(bingRoom.mMemberList);

        ReadStatusHelper.loadShowListItems(getActivity(), userIds, bingRoom.mOrgCode, this::loadReceipts);
    }

    /**
     * Carries the resolved items through the closure so they can be merged with the receipts once
     * those arrive.
     */
    private void loadReceipts(List<ShowListItem> items) {
        BingMessageService.getInstance().queryReceipts(mBingId, receipts -> onReceiptsLoaded(items, receipts));
    }

    private void onReceiptsLoaded(List<ShowListItem> items, List<ReceiptMessage> receipts) {
        mergeReadTime(items, receipts);

        showListItems.addAll(items);
        loadItems();

        // Dismissed only after the list is first filled. This point is reached only through the
        // path where initData showed the dialog.
        loadingDialog.dismiss();
    }

    // Copies each member's receipt timestamp onto the matching list item as its read time.
    private void mergeReadTime(List<ShowListItem> items, List<ReceiptMessage> receipts) {
        for (ShowListItem showListItem : items) {
            for (ReceiptMessage receiptMessage : receipts) {
                // A receipt matches when its sender equals the item's id. The break means only the
                // first matching receipt sets the read time. Items that are neither User nor
                // Employee get no read time.
                if (showListItem.getId().equals(receiptMessage.receiveFrom)) {
                    if (showListItem instanceof User) {
                        ((User) showListItem).readTime = receiptMessage.timestamp;
                    } else if (showListItem instanceof Employee) {
                        ((Employee) showListItem).mReadTime = receiptMessage.timestamp;
                    }
                    break;
                }
            }
        }

        ModelUtil.sortShowListItems(items);
    }

    private void loadItems() {
        List<ShowListItem> items = filterItems();
        updateTitle(items);
        loadOnlineStatusList(ModelUtil.toIdList(items));
    }

    private List<ShowListItem> filterItems() {
        List<ShowListItem> items = new ArrayList<>();
        for (ShowListItem item : showListItems) {
            // Unread keeps members whose id is in unconfirmedUserIds, and Read keeps the rest. For
            // example, with members A, B and C and unconfirmed {B}, Unread shows B and Read shows
            // A and C.
            if (ReadOrUnread.Unread == readOrUnread){
                if(bingRoom.unconfirmedUserIds.contains(item.getId())){
                    items.add(item);
                }
            } else if(ReadOrUnread.Read == readOrUnread) {
                if (!bingRoom.unconfirmedUserIds.contains(item.getId())) {
                    items.add(item);
                }
            }
        }

        return items;
    }


    private void updateTitle(List<? extends ShowListItem> listItems) {

        // Callbacks can return after the fragment is detached. getResources needs an attached
        // fragment, so nothing is updated then.
        if(isAdded()){
            // The right-hand text names the other mode, the one it switches to. The title count is
            // the size of the filtered list, and read times are shown only in Read mode.
            if(ReadOrUnread.Unread.equals(readOrUnread)){
                rightText.setText(R.string.had_confirmed);

                mTitleView.setText(getResources().getString(R.string.not_had_confirmed_title, listItems.size()));
                updateAdapter(listItems, false);
            } else if(ReadOrUnread.Read.equals(readOrUnread)){
                rightText.setText(R.string.not_had_confirmed);

                mTitleView.setText(getResources().getString(R.string.had_confirmed_title, listItems.size()));
                updateAdapter(listItems, true);
            }
        }
    }


    private void refreshData() {
        // Falls back to Unread so that filtering has a mode and does not yield an empty list.
        if(readOrUnread == null){
            readOrUnread =  ReadOrUnread.Unread;
        }
        loadItems();
    }


    private void updateAdapter(List<? extends ShowListItem> listItems, boolean showRead) {
        if(adapter != null){
            // Clearing first keeps each switch from piling the new list on top of the previous
            // one.
            adapter.clear();
            adapter.setShowReadTime(showRead);
            adapter.addAll(listItems);
        }
    }


    @Override
    protected boolean onBackPressed() {
        getActivity().finish();
        return false;
    }

    private void loadOnlineStatusList(List<String> userIdList) {
        // Status is requested only for the ids currently shown. The callback ignores the returned
        // list and only redraws the adapter.
        OnlineStatusManager.getInstance().loadOnlineStatusList(mActivity, userIdList, this::onOnlineStatusLoaded);
    }

    private void onOnlineStatusLoaded(List list) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View getEmptyView() {
        // Returning null gives this fragment no separate empty-state view.
        return null;
    }
}

/*
 * Shows the members of a bing room as a contact list, either read-only (SHOW, where tapping a
 * contact opens their personal info) or for choosing people (SELECT, with search, select-all, an
 * @-all shortcut and a strip of chosen heads). onViewCreated reads the arguments in initData,
 * builds both adapters, and then loads the room through FloatWindowManager. The room's member ids
 * are turned into ShowListItems by ReadStatusHelper, and those items fill allItems and
 * displayItems. allItems holds every loaded member, displayItems what the list currently shows,
 * and selectedItems the chosen items, which refreshSelected mirrors into the head strip.
 * Confirming puts selectedItems in UserSelectActivity.SelectedUserStore, sets RESULT_OK and
 * finishes.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.ModelUtil;
import com.selnotro.atwork.infrastructure.utils.PinyinUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.FloatWindowManager;
import com.selnotro.atwork.manager.OnlineStatusManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.bing.adapter.BingContactAdapter;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.modules.bing.model.ContactCommonListViewMode;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.adaptar.SelectedHeadAdapter;
import com.selnotro.atwork.modules.group.component.HorizontalListView;
import com.selnotro.atwork.modules.group.component.SelectContactHeadItemView;
import com.selnotro.atwork.modules.search.component.SearchHeadView;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ReadStatusHelper;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactCommonListFragment extends BaseFragment implements SelectContactHeadItemView.RemoveContactListener {

    /**
     * Read from the "DATA_MODE" argument; it decides which views are shown and what a tap on a
     * contact does.
     */
    private ContactCommonListViewMode viewMode;
    private String dataId;
    private ParticipantType participantType;
    /**
     * Every member item loaded for the room; search results and select-all are always worked out
     * from this list.
     */
    private List<ShowListItem> allItems = new ArrayList<>();
    /**
     * The same list object is handed to BingContactAdapter, so it is only ever cleared and
     * refilled in place; assigning a new list here would leave the adapter showing stale rows.
     */
    private List<ShowListItem> displayItems = new ArrayList<>();
    /**
     * The chosen items in the order they were picked; the head strip is rebuilt from this list, so
     * a position in the strip is also an index here.
     */
    private List<ShowListItem> selectedItems = new ArrayList<>();

    private String mOrgCode;
    private BingContactAdapter contactAdapter;

    private ImageView backButton;
    private TextView mTvTitle;
    private TextView rightTextView;
    private RecyclerView contactRecyclerView;
    private RelativeLayout selectBarLayout;
    private Button okButton;
    private LinearLayout atAllLayout;
    private TextView atAllTextView;
    private TextView dividerView;

    private SearchHeadView searchHeadView;
    private HorizontalListView selectHeadListView;
    private SelectedHeadAdapter headAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_common_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();

        // Only SELECT mode offers the @-all row, the select-all text and the divider; every other
        // mode, including a null mode, hides them.
        if (ContactCommonListViewMode.SELECT == viewMode) {
            atAllLayout.setVisibility(View.VISIBLE);
            rightTextView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            atAllLayout.setVisibility(View.GONE);
            rightTextView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        registerListener();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Finishes the hosting screen and returns false.
     */
    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    @Override
    protected void findViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        rightTextView = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        contactRecyclerView = (RecyclerView) view.findViewById(R.id.rv_contact_list);
        selectBarLayout = (RelativeLayout) view.findViewById(R.id.rl_select_bar);
        searchHeadView = (SearchHeadView) view.findViewById(R.id.search_bar);
        selectHeadListView = (HorizontalListView) view.findViewById(R.id.v_contact_select_head);
        okButton = (Button) view.findViewById(R.id.group_at_ok);
        atAllLayout = (LinearLayout) view.findViewById(R.id.at_all_members_layout);
        atAllTextView = (TextView) view.findViewById(R.id.at_all_group_members_text);
        dividerView = (TextView) view.findViewById(R.id.tv_divider);

        searchHeadView.setupSearchHead();
        searchHeadView.setHint(R.string.search_action);

        // Builds the label as "@" followed by the localized at-all text.
        atAllTextView.setText(new StringBuffer().append("@").append(getActivity().getString(R.string.at_all_group)));
        rightTextView.setText(R.string.select_all);
    }

    private void initData() {
        // Without arguments nothing is set up or loaded, and the mode stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            dataId = (String) bundle.get("DATA_KEY_ID");
            participantType = (ParticipantType) bundle.get("DATA_TYPE");
            viewMode = (ContactCommonListViewMode) bundle.get("DATA_MODE");
            mOrgCode = (String) bundle.get("DATA_ORG_CODE");

            // Only SHOW hides the search bar and the selection bar; any other value gets the
            // selection layout and the @ title.
            if (ContactCommonListViewMode.SHOW == viewMode) {
                searchHeadView.setVisibility(View.GONE);
                selectBarLayout.setVisibility(View.GONE);
                mTvTitle.setText(R.string.receiver);
            } else {
                searchHeadView.setVisibility(View.VISIBLE);
                selectBarLayout.setVisibility(View.VISIBLE);
                mTvTitle.setText(R.string.group_at_title);
            }

            // Relies on the views bound in findViews already being set, because the adapters are
            // attached to them here.
            contactAdapter = new BingContactAdapter(getActivity(), displayItems, viewMode);
            headAdapter = new SelectedHeadAdapter(getActivity(), this);
            selectHeadListView.setAdapter(headAdapter);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            contactRecyclerView.setLayoutManager(linearLayoutManager);
            contactRecyclerView.setAdapter(contactAdapter);

            loadData();
        }
    }

    private void loadData() {
        // Only the Bing participant type triggers a load; for any other type the list stays empty.
        if (ParticipantType.Bing == participantType) {
            FloatWindowManager.getInstance().queryBingRoom(getActivity(), dataId, room -> {
                onRoomLoaded(room);
            });
        }
    }

    private void onRoomLoaded(BingRoom room) {
        // In SELECT mode the creator is added and the login user is taken out so they cannot pick
        // themselves. For example, members [a, b, me] sent by c become [a, b, c]. List.remove
        // drops only the first matching id.
        List<String> allMembers = ModelUtil.toIdList(room.mMemberList);
        if (ContactCommonListViewMode.SELECT == viewMode) {
            allMembers.add(room.fromUserId);
            allMembers.remove(LoginUserInfo.getInstance().getLoginUserId(getActivity()));
        }

        // Uses the application context rather than the activity for loading the items.
        ReadStatusHelper.loadShowListItems(AtworkApplication.baseContext, allMembers, mOrgCode,  items -> {
            onMembersLoaded(items);
        });
    }

    /**
     * Both lists get the same item objects, so a selection flag set through displayItems is also
     * seen through allItems.
     */
    private void onMembersLoaded(List<ShowListItem> items) {
        displayItems.clear();
        displayItems.addAll(items);

        allItems.clear();
        allItems.addAll(items);
        contactAdapter.notifyDataSetChanged();

        // Runs after allItems is filled, because the status request takes its ids from that list.
        fetchUserStatus();
    }


    /**
     * Lowercases only the query, and never returns the login user. An item matches if the pinyin
     * of its title contains the query. Otherwise it matches if the query is found in its search
     * key from ModelUtil, in its title pinyin, or in its raw title. Empty fields are skipped.
     */
    private List<ShowListItem> filterItems(String str) {
        List<ShowListItem> filterList = new ArrayList<>();
        str = str.toLowerCase();
        for (ShowListItem item : allItems) {
            if (item.getId().equals(LoginUserInfo.getInstance().getLoginUserId(mActivity))) {
                continue;
            }
            if (!StringUtils.isEmpty(item.getTitle()) && PinyinUtil.toPinyin(item.getTitle()).contains(str)) {
                filterList.add(item);
            } else {
                String conversationId = ModelUtil.getSearchKey(item);
                if ((!StringUtils.isEmpty(conversationId) && conversationId.contains(str))
                        || (!StringUtils.isEmpty(item.getTitlePinyin()) && item.getTitlePinyin().contains(str))
                        || (!StringUtils.isEmpty(item.getTitle()) && item.getTitle().contains(str))) {
                    filterList.add(item);
                }
            }
        }

        return filterList;
    }

    /**
     * Needs contactAdapter, which initData creates only when arguments were given.
     */
    private void registerListener() {
        rightTextView.setOnClickListener(v -> onSelectAllClicked(v));

        searchHeadView.getEditTextSearch().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query restores the full list and passes false, so the head strip is
                // redrawn without a call to setLastSection.
                if (StringUtils.isEmpty(s.toString())) {
                    showAllItems(false);
                    searchHeadView.getImageViewClearSearch().setVisibility(View.GONE);
                } else {
                    List<ShowListItem> searchItems = filterItems(s.toString());
                    displayItems.clear();
                    displayItems.addAll(searchItems);
                    contactAdapter.notifyDataSetChanged();

                    searchHeadView.getImageViewClearSearch().setVisibility(View.VISIBLE);
                }
            }
        });

        // The clicked position indexes selectedItems, because headAdapter is always refilled from
        // that list in order.
        selectHeadListView.setOnItemClickListener((parent, view, position, id) -> onHeadItemClick(parent, view, position, id));

        backButton.setOnClickListener(v -> onBackPressed());

        contactAdapter.setOnContactClickListener(position -> onContactClicked(position));
        okButton.setOnClickListener(v -> onConfirmClicked(v));
        // Selects every member and confirms at once, so the zero-selection check in
        // onConfirmClicked does not apply here.
        atAllLayout.setOnClickListener((v) -> {
            selectAll(true);
            confirmSelection();
        });
    }

    /**
     * Acts as a toggle: if the two counts are equal, everything is deselected, otherwise
     * everything is selected. For example, 5 items with 5 selected deselects all; 5 items with 3
     * selected selects the other 2.
     */
    private void onSelectAllClicked(View v) {
        selectAll(allItems.size() != selectedItems.size());
    }

    private void onHeadItemClick(AdapterView<?> parent, View view, int position, long id) {
        onRemove(selectedItems.get(position));
    }

    /**
     * The position refers to displayItems, which may hold search results rather than the full
     * list.
     */
    private void onContactClicked(int position) {
        final ShowListItem item = displayItems.get(position);
        if (ContactCommonListViewMode.SHOW == viewMode) {
            UserManager.getInstance().loadUser(getContext(), item.getId(), item.getDomainId(), new UserApi.UserCallback() {
                @Override
                public void onSuccess(@NonNull User user) {
                    if (isAdded()) {
                        Intent intent = PersonalInfoActivity.createIntent(getActivity(), user);
                        getActivity().startActivity(intent);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ErrorHandleUtil.handleError(errorCode, errorMsg);
                }
            });
        } else if (ContactCommonListViewMode.SELECT == viewMode) {
            // Flips the item's own flag first, then keeps selectedItems in step with it.
            item.select(!item.isSelect());

            if (item.isSelect()) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }

            // Choosing during a search clears the query and shows the full list. setText("") also
            // fires the text watcher, which calls showAllItems(false) a second time.
            if (!StringUtils.isEmpty(searchHeadView.getEditTextSearch().getText().toString())) {
                showAllItems(item.isSelect());
                searchHeadView.getEditTextSearch().setText("");
            } else {
                refreshSelected(item.isSelect());
            }
        }
    }

    private void onConfirmClicked(View v) {
        // Refuses to confirm an empty selection and shows a toast instead.
        if (selectedItems.size() == 0) {
            ToastUtil.showToast(getResources().getString(R.string.select_user_zero));
            return;
        }

        confirmSelection();
    }

    /**
     * The chosen users travel through the static SelectedUserStore; the result Intent itself
     * carries no extras.
     */
    private void confirmSelection() {
        Intent intent = new Intent();
        UserSelectActivity.SelectedUserStore.setSelectedUsers(selectedItems);
        getActivity().setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Skips the login user, and only changes items whose flag differs from the target state, so
     * selectedItems never gets the same item twice.
     */
    private void selectAll(boolean select) {
        for (ShowListItem item : allItems) {
            if (item.getId().equals(LoginUserInfo.getInstance().getLoginUserId(mActivity))) {
                continue;
            }
            if (select) {
                if (!item.isSelect()) {
                    item.select(true);
                    selectedItems.add(item);
                }
            } else {
                if (item.isSelect()) {
                    item.select(false);
                    selectedItems.remove(item);
                }
            }
        }

        refreshSelected(select);
    }

    /**
     * Rebuilds the head strip from selectedItems, then redraws the list so the checked states
     * match.
     */
    private void refreshSelected(boolean select) {
        headAdapter.clear();
        headAdapter.addAll(selectedItems);

        // setLastSection is called only after adding a selection, never after a removal.
        if (select) {
            selectHeadListView.setLastSection();
        }

        contactAdapter.notifyDataSetChanged();
    }

    private void showAllItems(boolean selected) {
        displayItems.clear();
        displayItems.addAll(allItems);
        refreshSelected(selected);
    }

    /**
     * Called by the head views' remove callback and by a tap on a head; it clears the item's flag
     * and drops it from the selection.
     */
    @Override
    public void onRemove(ShowListItem item) {
        selectedItems.remove(item);
        item.select(false);
        refreshSelected(false);
    }

    private void fetchUserStatus() {
        // Online status is requested only when the domain setting enables it, for every id in
        // allItems.
        if (DomainSettingsManager.getInstance().isUserOnlineStatusEnabled()) {
            List<String> userIds = ModelUtil.toIdList(allItems);
            requestUserStatus(userIds);
        }
    }

    private void requestUserStatus(List<String> userIds) {
        OnlineStatusManager.getInstance().loadOnlineStatusList(mActivity, userIds, invitedUserStatueRespList -> onUserStatusLoaded(invitedUserStatueRespList));
    }

    /**
     * Only redraws the list; the returned status list is not read here.
     */
    private void onUserStatusLoaded(List statusList) {
        contactAdapter.notifyDataSetChanged();
    }
}

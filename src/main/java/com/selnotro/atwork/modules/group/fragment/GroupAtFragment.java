/*
 * A member picker for one discussion, used to choose whom to mention: mode 0 adds an @all header,
 * mode 1 allows several members up to a configured maximum, and mode 2 allows one. The discussion
 * is queried behind a loading dialog. Once it arrives, members in selectedItems are marked, the
 * list and the strip of selected heads are rebuilt, and online statuses are fetched. Users passed
 * in through UserSelectActivity.SelectedUserStore become either removable selections or fixed
 * presets. The final choice goes back through that same static store. Presets still count toward
 * the limits, along with the login user, who is never listed.
 */
package com.selnotro.atwork.modules.group.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ErrorCode;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.ModelUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.TextSearchUtil;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.manager.OnlineStatusManager;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.contact.adapter.ClassicContactAdapter;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.adaptar.SelectedHeadAdapter;
import com.selnotro.atwork.modules.group.component.AtAllGroupMembersView;
import com.selnotro.atwork.modules.group.component.HorizontalListView;
import com.selnotro.atwork.modules.group.component.SelectContactHeadItemView;
import com.selnotro.atwork.modules.group.module.DiscussionMemberSelectControlAction;
import com.selnotro.atwork.modules.search.component.SearchHeadView;
import com.selnotro.atwork.modules.voip.util.VoipUtils;
import com.selnotro.atwork.store.DiscussionStore;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.ErrorHandleUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupAtFragment extends BaseFragment implements SelectContactHeadItemView.RemoveContactListener {

    private static final String TAG = "b";

    private SelectedHeadAdapter selectedHeadAdapter;
    private ListView listView;
    private AtAllGroupMembersView atAllView;
    private SearchHeadView searchHeadView;
    private View backView;
    private TextView titleView;
    private HorizontalListView selectHeadListView;
    private ClassicContactAdapter memberAdapter;

    /**
     * Together with mode and preSelectedAsSelected, read from the control action in the arguments;
     * when there is none, mode stays 0.
     */
    private String discussionId;
    /**
     * 0 at all, 1 plural, 2 singular
     */
    private int mode;
    /**
     * Whether the passed-in users count as selected (removable) or as fixed preset items.
     */
    private boolean preSelectedAsSelected;
    private TextView selectAllView;
    private Button okButton;

    /**
     * Removable choices; the head strip is filled from this list in refreshLists, so strip
     * positions match its indexes.
     */
    private List<ShowListItem> selectedItems = new ArrayList<>();
    /**
     * Fixed choices: shown as selected in refreshLists, cannot be toggled in the list, and do not
     * count toward the OK button's non-empty check.
     */
    private List<ShowListItem> presetItems = new ArrayList<>();

    /**
     * Null until the query succeeds; listeners that read it return early or run only after it is
     * set.
     */
    private Discussion discussion;
    private DiscussionMemberSelectControlAction controlAction;

    private LoadingDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_at, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerListener();
        initData();
    }

    @Override
    protected void initViews(View view) {
        backView = view.findViewById(R.id.group_at_back);
        titleView = (TextView) view.findViewById(R.id.group_at_title);
        selectHeadListView = (HorizontalListView)view.findViewById(R.id.group_at_select_head);
        listView = (ListView) view.findViewById(R.id.group_at_list_view);
        okButton = (Button) view.findViewById(R.id.group_at_ok);
        selectAllView = (TextView) view.findViewById(R.id.group_at_select_all);
        searchHeadView = new SearchHeadView(getActivity());
        atAllView = new AtAllGroupMembersView(mActivity);

        searchHeadView.setupSearchHead();
        searchHeadView.setHint(R.string.search_action);
    }

    private void initData() {
        selectedHeadAdapter = new SelectedHeadAdapter(getActivity(), this);
        selectHeadListView.setAdapter(selectedHeadAdapter);

        listView.setAdapter(null);
        listView.addHeaderView(searchHeadView);
        memberAdapter = new ClassicContactAdapter(getActivity(), true);
        listView.setAdapter(memberAdapter);

        if (null != getArguments()) {
            controlAction = getArguments().getParcelable("DATA_DISCUSSION_MEMBER_SELECT_CONTROL_ACTION");
            if (null != controlAction) {
                this.discussionId = controlAction.getDiscussionId();
                this.mode = controlAction.getSelectMode();
                this.preSelectedAsSelected = controlAction.isPreSelectedAsSelected();
            }
			loadDiscussion(discussionId);
			// The @all header is only added in mode 0, matching the click listener registered only
			// in that mode.
			if (mode == 0) {
                //@All
                listView.addHeaderView(atAllView);
            }
        }

        // The same stored users go to exactly one of the two lists, depending on
        // preSelectedAsSelected.
        if (!CollectionUtils.isEmpty(UserSelectActivity.SelectedUserStore.getSelectedUsers())) {
            if (preSelectedAsSelected) {
                selectedItems.addAll(UserSelectActivity.SelectedUserStore.getSelectedUsers());
            } else {
                presetItems.addAll(UserSelectActivity.SelectedUserStore.getSelectedUsers());
            }
        }

        if (2 == mode) {
            // Select-all is hidden in singular mode, where selecting more than one member would
            // exceed the limit anyway.
            selectAllView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks members that are already in selectedItems, matched by equals, so selections passed in
     * show as checked; the login user is skipped because it is never listed.
     */
    private void selectChosenMembers() {
        for(ShowListItem item: discussion.mMemberContactList) {
            if(!item.getId().equals(LoginUserInfo.getInstance().getLoginUserId(mActivity))) {
                if(selectedItems.contains(item)) {
                    item.select(true);
                }
            }
        }
    }

    private void loadDiscussion(final String discussionId) {
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.show(false);
        DiscussionManager.getInstance().queryDiscussion(getActivity(), discussionId, true, new DiscussionApi.DiscussionCallback2() {

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (ErrorCode.DISCUSSION_NOT_FOUND == errorCode) {
                    SessionManager.getInstance().deleteSession(discussionId);
                    DiscussionStore.getInstance().deleteDiscussionAsync(discussionId);
                    toast(R.string.discussion_not_found);

                } else {
                    ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(@NonNull Discussion d) {
                discussion = d;
                selectChosenMembers();
                refreshLists(true);
                loadMembersInfo();
                progressDialog.dismiss();
            }
        });
    }

    private void loadMembersInfo() {
        // 获得用户状态
        if (!DomainSettingsManager.getInstance().isOnlineStatusEnabled()) {
            return;
        }
        List<String> userIds = new ArrayList<>();
        for (DiscussionMember dm : discussion.mMemberList) {
            userIds.add(dm.mUserId);
        }
        fetchUserInfo(userIds);
    }

    private void fetchUserInfo(List<String> userIds) {

        OnlineStatusManager.getInstance().loadOnlineStatusList(mActivity, userIds, (users) -> {
            refreshMemberAdapter(users);
        });

    }

    /**
     * Only redraws the member list so rows are drawn again once the statuses have loaded; the
     * users argument is not read.
     */
    private void refreshMemberAdapter(List users) {
        if(memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
    }

    private void registerListener() {
        listView.setOnTouchListener((View v, MotionEvent event) -> {
            KeyboardUtils.hideSoftInput(getActivity(), searchHeadView.getEditTextSearch());
            return false;
        });
        selectHeadListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                // Works because the head strip is built from selectedItems in order, so the tapped
                // position indexes the same user.
                onRemove(selectedItems.get(position));
        });

        selectAllView.setOnClickListener((v) -> {
            if (discussion == null) {
                return;
            }
            // Toggle: if every member except the login user is already selected, presets included,
            // clear them all.
            // For example, with 5 members and no presets, 4 selections means everyone else is selected.
            if(allOtherMembersSelected()) {
                // Presets are flagged selected too, so they lose their flag here, but refreshLists
                // right after marks them selected again; only removable items leave selectedItems.
                for(ShowListItem item: discussion.mMemberContactList) {
                    if(!item.getId().equals(LoginUserInfo.getInstance().getLoginUserId(mActivity)) ) {
                        if(item.isSelect()) {
                            item.select(false);
                            selectedItems.remove(item);
                        }
                    }
                }
                refreshLists(true);

            } else {
                // The count is every member except the login user, plus the presets. For example,
                // 10 members and 2 presets that do not include the login user give 9 + 2 + 1 = 12,
                // compared with the maximum in mode 1; in mode 2 any count above 1 fails.
                if (isOverLimit(countWithPreset(discussion.mMemberList.size() - 1)))  {
                    showSelectLimitTip();
                } else {
                    selectAllMembers();
                }
                refreshLists(true);
            }
        });

        backView.setOnClickListener((v) -> {
            // Backing out empties the shared store, so the caller receives no selection.
            UserSelectActivity.SelectedUserStore.setSelectedUsers(new ArrayList<ShowListItem>());
                finish();
        });

        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                // Header rows give null here, so taps on the search head or @all row end without
                // any change.
                ShowListItem user = (ShowListItem) parent.getItemAtPosition(position);
                if (user == null) {
                    return;
                }
                //不能取消前置选择
                if (!presetItems.contains(user)) {
                    // Only adding is limit-checked. In mode 2 with no presets, the first pick
                    // counts 0 + 1 = 1 and passes; a second counts 2 and shows the tip.
                    if (!user.isSelect() && isOverLimit(countWithPreset(selectedItems.size()) + 1)) {
                        showSelectLimitTip();
                        return;
                    }

                    user.select(!user.isSelect());
                    if (user.isSelect()) {
                        selectedItems.add(user);
                    } else {
                        selectedItems.remove(user);
                    }
                    refreshLists(user.isSelect());
                    // Clears the search so the watcher restores the full member list after a pick
                    // made from filtered results.
                    searchHeadView.getEditTextSearch().setText("");
                }
        });

        if (mode == 0) {
            atAllView.setOnClickListener((v) -> {
                    // @all selects every other member and returns at once; mode 0 has no limit in
                    // isOverLimit, so no check is needed.
                    selectAllMembers();
                finishWithResult();
            });
        }

        okButton.setOnClickListener((v) -> {
            // Presets alone are not enough; at least one removable choice is required.
            if (selectedItems.size() == 0) {
                ToastUtil.showToast(getResources().getString(R.string.select_user_zero));

            } else {
                finishWithResult();
            }
        });

        searchHeadView.getEditTextSearch().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before the discussion has loaded is ignored, since there are no members
                // to filter yet.
                if (discussion == null) {
                    return;
                }
                if (StringUtils.isEmpty(s.toString())) {
                    refreshLists(true);
                    searchHeadView.getImageViewClearSearch().setVisibility(View.GONE);
                } else {
                    List<ShowListItem> showUsers = searchMembers(s.toString());
                    memberAdapter.clear();
                    memberAdapter.addAll(showUsers);
                    searchHeadView.getImageViewClearSearch().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showSelectLimitTip() {
        // Singular mode and the default keep 1. In mode 1 the tip shows the room left after
        // presets, the configured maximum minus presetItems.size().
        int max = 1;
        if (1 == mode) {
            max = AppConfig.DISCUSSION_MEMBER_SELECT_MAX - presetItems.size();
        }
        VoipUtils.showMaxSelectTip(getActivity(), max);
    }

    /**
     * Adds the presets plus one slot for the login user, unless the login user is already among
     * them. With count 2 and 3 presets excluding the login user, the result is 2 + 3 + 1 = 6; if
     * one preset is the login user, it is 5. With no presets the count is returned unchanged.
     */
    private int countWithPreset(int count) {
        if (!CollectionUtils.isEmpty(presetItems)) {
            boolean presetContainsMe = false;
            for (ShowListItem presetItem: presetItems) {
                if (User.isCurrentUser(getActivity(), presetItem.getId())) {
                    presetContainsMe = true;
                    break;
                }
            }

            if (presetContainsMe) {
                count += presetItems.size();
            } else {
                count += (presetItems.size() + 1);
            }
        }
        return count;
    }

    private void selectAllMembers() {
        if(discussion == null) {
            return;
        }

        // Here we need add all members except self.
        for (ShowListItem member : discussion.mMemberContactList) {
           if(!member.getId().equals(LoginUserInfo.getInstance().getLoginUserId(mActivity))) {
                if(!member.isSelect()) {
                    member.select(true);
                    selectedItems.add(member);
                }
            }
        }
    }

    /**
     * True when no other member is left unflagged, including a discussion whose only member is the
     * login user.
     */
    private boolean allOtherMembersSelected() {
        for (ShowListItem item : discussion.mMemberContactList) {
            if (!item.getId().equals(LoginUserInfo.getInstance().getLoginUserId(mActivity)) && !item.isSelect()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mode 0 is never over the limit; mode 1 allows up to the configured maximum; mode 2 allows
     * one.
     */
    private boolean isOverLimit(int selectedCount) {
        return (1 == mode && AppConfig.DISCUSSION_MEMBER_SELECT_MAX < selectedCount)
                || (2 == mode && 1 < selectedCount);
    }

    private void finishWithResult() {
        // The intent carries no extras; the caller reads the selection from SelectedUserStore.
        Intent result = new Intent();
        UserSelectActivity.SelectedUserStore.setSelectedUsers(selectedItems);
        getActivity().setResult(Activity.RESULT_OK, result);
        finish();
    }

    private List<ShowListItem> searchMembers(String keyword) {
        List<ShowListItem> searchResult = new ArrayList<>();
        // Only the keyword is lowercased. A member matches on its search-normalised title first,
        // then on letter name, pinyin or the raw title, and is added once because each match
        // continues the loop.
        keyword = keyword.toLowerCase();
        for(ShowListItem member: discussion.mMemberContactList) {
            if(member.getId().equals(LoginUserInfo.getInstance().getLoginUserId(mActivity))) {
                continue;
            }

            if (!StringUtils.isEmpty(member.getTitle()) && TextSearchUtil.toSearchText(member.getTitle()).contains(keyword)) {
                searchResult.add(member);
                continue;
            }

            String letterName = ModelUtil.getLetterName(member);
            if (!StringUtils.isEmpty(letterName) && letterName.contains(keyword) ||
                    !StringUtils.isEmpty(member.getTitlePinyin()) && member.getTitlePinyin().contains(keyword)
                    || !StringUtils.isEmpty(member.getTitle()) && member.getTitle().contains(keyword)) {
                searchResult.add(member);
                continue;
            }
        }
        return searchResult;
    }

    private void refreshLists(boolean scroll) {
        // Rebuilds from the full member list, so any search filter shown in memberAdapter is
        // dropped.
        memberAdapter.clear();
        List<ShowListItem> showMembers = new ArrayList<>();
        for(ShowListItem member: discussion.mMemberContactList) {

            if(member.getId().equals(LoginUserInfo.getInstance().getLoginUserId(mActivity))) {
                continue;
            }

            // Presets are re-flagged on every rebuild, which undoes clearing done elsewhere, such
            // as in the select-all toggle.
            if (presetItems.contains(member)) {
                member.select(true);
            }
            showMembers.add(member);
        }

        memberAdapter.clear();
        memberAdapter.addAll(showMembers);

        selectedHeadAdapter.clear();
        selectedHeadAdapter.addAll(selectedItems);
        if (scroll) {
            // Callers pass true after additions so the strip moves to its end; onRemove passes
            // false.
            selectHeadListView.setLastSection();
        }
    }

    @Override
    public void onRemove(ShowListItem user) {
        selectedItems.remove(user);
        user.select(false);
        refreshLists(false);
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }
}

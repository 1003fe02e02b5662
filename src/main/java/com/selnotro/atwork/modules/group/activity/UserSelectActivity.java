/*
 * Runs the contact picker. It keeps the pick in mSelected, the ids of contacts the caller handed
 * in in mPreSelectedIds, and the limit from the UserSelectControlAction. The fragments it hosts
 * call back into it (updateSelected, canSelectMore, addEmployee and the rest), so every tick goes
 * through the same list and limit checks. Groups are picked in SelectDiscussionListActivity
 * through its static store and merged back in onActivityResult. OK copies the pick into
 * SelectedUserStore and closes with RESULT_OK.
 */
package com.selnotro.atwork.modules.group.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.fragment.ContactFragment;
import com.selnotro.atwork.modules.contact.fragment.OrganizationFragment;
import com.selnotro.atwork.modules.group.module.DiscussionSelectControlAction;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact picker: the contacts tab (ContactFragment) in select mode, and from it an
 * organization's tree (OrganizationFragment) and the discussion picker. It keeps what is picked; OK hands the pick back
 * through SelectedUserStore (which SelectedContactList reads too) with RESULT_OK.
 */
public class UserSelectActivity extends AtworkBaseActivity {

    /**
     * The same key names the control action both in the intent and in the fragments' arguments.
     */
    public static final String DATA_USER_SELECT_PARAMS = "DATA_USER_SELECT_PARAMS";

    public enum SelectMode {
        NO_SELECT, SELECT
    }

    /** What the pick is for. */
    public enum SelectAction {
        DISCUSSION, VOIP, BING
    }

    /**
     * The only request code this activity starts for a result; onActivityResult looks only at this
     * one.
     */
    private static final int REQUEST_DISCUSSION_SELECT = 1;

    /**
     * Never null after onCreate: a missing extra is replaced by a default action.
     */
    private UserSelectControlAction mControlAction;
    /**
     * The current pick in pick order, at most one item per id (see updateSelected).
     */
    private final List<ShowListItem> mSelected = new ArrayList<>();
    /**
     * Ids of the contacts the caller handed in; they count against the maximum but are not in
     * mSelected, so confirm does not hand them back.
     */
    private final List<String> mPreSelectedIds = new ArrayList<>();
    private final List<User> mContactUsers = new ArrayList<>();
    /**
     * The friends from the last openFriendSelect fetch; getSelectedEmployees and
     * getSelectedFriends use it to split the pick.
     */
    private final List<ShowListItem> mFriends = new ArrayList<>();
    /** What the picker's searches look in ("DEVICE", "FRIEND", "EMPLOYEE") and in which organizations. */
    private List<String> mSearchFilters = new ArrayList<>();
    private List<Organization> mSearchOrgs = new ArrayList<>();
    private TextView mConfirmView;

    public static Intent createIntent(Context context, UserSelectControlAction action) {
        return new Intent(context, UserSelectActivity.class).putExtra(DATA_USER_SELECT_PARAMS, action);
    }

    /** The picker's search looks at these kinds of contacts. */
    public static void initTabs(Activity activity, ArrayList<String> filters) {
        // Any other activity leaves things as they were. The list itself is kept, not copied, so
        // later changes to it by the caller show here.
        if (activity instanceof UserSelectActivity) {
            ((UserSelectActivity) activity).mSearchFilters = filters;
        }
    }

    /** The picker's search looks at these kinds of contacts in these organizations. */
    public static void initOrgTabs(Activity activity, List<Organization> organizations, ArrayList<String> filters) {
        // The organizations are copied into a new list; the filters list is kept as given.
        if (activity instanceof UserSelectActivity) {
            ((UserSelectActivity) activity).mSearchOrgs = new ArrayList<>(organizations);
            ((UserSelectActivity) activity).mSearchFilters = filters;
        }
    }

    public static void initOrgTab(Activity activity, Organization organization, ArrayList<String> filters) {
        // Wraps the one organization in a list so that it is handled like initOrgTabs.
        List<Organization> organizations = new ArrayList<>();
        organizations.add(organization);
        initOrgTabs(activity, organizations, filters);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_select);
        // The action arrives as a Parcelable extra under DATA_USER_SELECT_PARAMS.
        mControlAction = getIntent().getParcelableExtra(DATA_USER_SELECT_PARAMS);
        if (null == mControlAction) {
            mControlAction = new UserSelectControlAction();
        }
        // Only the ids are kept; the items themselves are not put into mSelected.
        for (ShowListItem item : mControlAction.getSelectedContacts()) {
            mPreSelectedIds.add(item.getId());
        }
        mConfirmView = findViewById(R.id.user_select_confirm);
        mConfirmView.setOnClickListener(v -> confirm());
        // Shows the count as 0 before anything is picked.
        refreshConfirm();
        // On recreation the fragment manager restores the fragment by itself; adding it again
        // would stack a second contacts list.
        if (null == savedInstanceState) {
            Fragment fragment = new ContactFragment();
            Bundle args = new Bundle();
            // The fragment gets the same action, so it knows the mode and the limit.
            args.putParcelable(DATA_USER_SELECT_PARAMS, mControlAction);
            args.putBoolean("SHOW_MAIN_TITLE_BAR", false);
            args.putBoolean("SHOW_COMMON_TITLE_BAR", true);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.user_select_container, fragment).commit();
        }
    }

    /** Shows the organization's tree to pick from; back returns to the contacts. */
    public void openOrgSelect(Organization organization) {
        Fragment fragment = new OrganizationFragment();
        Bundle args = new Bundle();
        args.putParcelable(DATA_USER_SELECT_PARAMS, mControlAction);
        args.putParcelable(EmployeeTreeActivity.EXTRA_ORGANIZATION, organization);
        fragment.setArguments(args);
        // Added to the back stack, so back pops the tree and shows the contacts list again instead
        // of closing the picker.
        getSupportFragmentManager().beginTransaction().replace(R.id.user_select_container, fragment).addToBackStack(null).commit();
    }

    /** Picks all the login user's friends. */
    @SuppressLint("StaticFieldLeak")
    public void openFriendSelect() {
        new AsyncTask<Void, Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Void... voids) {
                // Runs on the pool thread; a failed request yields an empty list, so nothing is
                // picked and mFriends ends up empty.
                HttpResult result = UserApi.getInstance().queryRelations(UserSelectActivity.this, UserApi.RELATION_FRIENDS);
                return result.isRequestSuccess() ? UserApi.toUsers(result) : new ArrayList<>();
            }

            @Override
            protected void onPostExecute(List<User> friends) {
                // mFriends is replaced by the whole fetch, even the friends that are not picked
                // below because of the limit.
                mFriends.clear();
                mFriends.addAll(friends);
                for (User friend : friends) {
                    // Stops at the limit: with max 5, 1 preselected and 2 picked, only the first 2
                    // friends get picked.
                    if (!canSelectMore()) {
                        break;
                    }
                    friend.select(true);
                    updateSelected(friend);
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /**
     * Opens the discussion picker (SelectDiscussionListActivity) with the groups picked so far; the
     * groups picked there when it closes are this pick's groups.
     */
    public void openDiscussionSelect() {
        // Ids of the groups already picked, so the discussion picker shows them ticked.
        List<String> ids = new ArrayList<>();
        for (ShowListItem item : mSelected) {
            if (item instanceof Discussion) {
                ids.add(item.getId());
            }
        }
        int max = mControlAction.getMax();
        // With no limit (-1) the group picker gets Integer.MAX_VALUE. Otherwise the groups already
        // picked are added back, since they are counted again over there: max 10, 2 preselected, 5
        // picked of which 2 are groups gives 10 - 2 - 5 + 2 = 5 groups.
        DiscussionSelectControlAction action = new DiscussionSelectControlAction().setSelectedDiscussionIds(ids)
                .setMax(-1 == max ? Integer.MAX_VALUE : max - mPreSelectedIds.size() - mSelected.size() + ids.size())
                .setMaxTip(mControlAction.getMaxTip()).setSelectToHandleAction(mControlAction.getSelectToHandleAction());
        // Must come before the loop below, because getIntent empties the picker's store and would
        // wipe the groups reported in it.
        Intent intent = SelectDiscussionListActivity.getIntent(this, action);
        for (ShowListItem item : mSelected) {
            if (item instanceof Discussion) {
                // Each of these items was picked when it went into mSelected, so the store puts it
                // in.
                SelectDiscussionListActivity.onDiscussionSelectChanged((Discussion) item);
            }
        }
        startActivityForResult(intent, REQUEST_DISCUSSION_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the discussion picker closes with back, whatever is picked there
        if (REQUEST_DISCUSSION_SELECT == requestCode) {
            // Loops over a copy, since updateSelected takes items out of mSelected while the loop
            // runs.
            for (ShowListItem item : new ArrayList<>(mSelected)) {
                if (item instanceof Discussion) {
                    // All groups picked so far are dropped first, so groups unpicked in the group
                    // picker go away too.
                    item.select(false);
                    updateSelected(item);
                }
            }
            // Then the store's groups are added back in its pick order, each ticked before
            // updateSelected so that it goes in.
            for (Discussion discussion : SelectDiscussionListActivity.getSelectedDiscussions()) {
                discussion.select(true);
                updateSelected(discussion);
            }
        }
    }

    private void confirm() {
        // The store takes a copy of the items, so later changes to mSelected do not reach it.
        SelectedUserStore.setSelectedUsers(mSelected);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void refreshConfirm() {
        // Shows the count of mSelected only; the preselected contacts are not counted here.
        mConfirmView.setText(getString(R.string.ok_with_num, String.valueOf(mSelected.size())));
    }

    /**
     * A linear search by id, so two distinct objects with the same id are one pick; returns -1
     * when the id is not there.
     */
    private int indexOf(String id) {
        for (int i = 0; i < mSelected.size(); i++) {
            if (mSelected.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** Adds or takes out the item, as its isSelect() says. */
    public void updateSelected(ShowListItem item) {
        // Adds only a ticked item that is missing and removes only an unticked item that is there;
        // a repeat call in the same state changes nothing but the count text.
        int index = indexOf(item.getId());
        if (item.isSelect() && index < 0) {
            mSelected.add(item);
        } else if (!item.isSelect() && index >= 0) {
            mSelected.remove(index);
        }
        refreshConfirm();
    }

    /** A tree row's employee was ticked or unticked. */
    public void addEmployee(Employee employee) {
        updateSelected(employee);
    }

    /** All the employees of a unit picked (or unpicked) at once. */
    public void updateSelection(List<Employee> employees, boolean select) {
        // Each employee is ticked or unticked before updateSelected. No limit is checked here, so
        // callers check canSelectAll first.
        for (Employee employee : employees) {
            employee.select(select);
            updateSelected(employee);
        }
    }

    public List<String> getPreSelectedIds() {
        // The live list is returned, not a copy.
        return mPreSelectedIds;
    }

    /**
     * Built anew on each call, in pick order.
     */
    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        for (ShowListItem item : mSelected) {
            ids.add(item.getId());
        }
        return ids;
    }

    public boolean isMultiSelect() {
        return mControlAction.isMultiSelect();
    }

    /** Nothing more may be picked (the maximum is reached). */
    public boolean isLimitReached() {
        return !canSelectMore();
    }

    /** The pick can't grow while the preselected contacts alone fill the maximum. */
    public boolean isSelectLocked() {
        int max = mControlAction.getMax();
        // True when the caller's contacts alone use up the limit: max 3 with 3 preselected is
        // locked even with nothing picked.
        return -1 != max && mPreSelectedIds.size() >= max;
    }

    public boolean canSelectMore() {
        int max = mControlAction.getMax();
        // -1 means no limit. Otherwise the preselected and the picked count together: max 3, 1
        // preselected and 2 picked gives 3 < 3, so no more may be picked.
        return -1 == max || mPreSelectedIds.size() + mSelected.size() < max;
    }

    public boolean canSelectAll(List<Employee> employees) {
        int max = mControlAction.getMax();
        if (-1 == max) {
            return true;
        }
        // Counts only the employees not yet picked, since those already picked add nothing. Max 5,
        // 1 preselected, 2 picked, and 3 employees of which 1 is picked gives 1 + 2 + 2 = 5 <= 5,
        // so all may be picked.
        int added = 0;
        for (Employee employee : employees) {
            if (indexOf(employee.getId()) < 0) {
                added++;
            }
        }
        return mPreSelectedIds.size() + mSelected.size() + added <= max;
    }

    public void setContactUsers(List<User> users) {
        mContactUsers.clear();
        mContactUsers.addAll(users);
    }

    /** The picked employees and users who are not friends. */
    public List<ShowListItem> getSelectedEmployees() {
        List<ShowListItem> items = new ArrayList<>();
        for (ShowListItem item : mSelected) {
            // Uses contains, so the split goes by the items' equals against the last friend fetch;
            // before any fetch every picked item lands here.
            if (!mFriends.contains(item)) {
                items.add(item);
            }
        }
        return items;
    }

    public List<ShowListItem> getSelectedFriends() {
        List<ShowListItem> items = new ArrayList<>();
        for (ShowListItem item : mSelected) {
            if (mFriends.contains(item)) {
                items.add(item);
            }
        }
        return items;
    }

    public List<String> getSearchFilters() {
        return mSearchFilters;
    }

    public List<Organization> getSearchOrgs() {
        return mSearchOrgs;
    }

    /** The last pick, for the screen that opened the picker. */
    public static class SelectedUserStore {

        /**
         * The one list shared by every picker opening and by SelectedContactList; each set
         * replaces all of it.
         */
        private static final List<ShowListItem> sSelected = new ArrayList<>();

        /**
         * Synchronized on the class with the other two methods, so a set is not seen half done by
         * a get.
         */
        public static synchronized void setSelectedUsers(List<? extends ShowListItem> users) {
            sSelected.clear();
            sSelected.addAll(users);
        }

        public static synchronized List<ShowListItem> getSelectedUsers() {
            // Returns a copy, so the caller may change it freely.
            return new ArrayList<>(sSelected);
        }

        public static synchronized void clear() {
            sSelected.clear();
        }
    }

    /**
     * The last pick as the bing compose screen reads it (its receivers, from this picker or the
     * group member pick): the list SelectedUserStore holds, read and emptied in place.
     */
    public static class SelectedContactList {

        public static List<ShowListItem> getContactList() {
            // Returns the store's own list rather than a copy, so what a caller changes in it is
            // what getSelectedUsers returns next.
            return SelectedUserStore.sSelected;
        }

        public static void clear() {
            SelectedUserStore.clear();
        }
    }
}

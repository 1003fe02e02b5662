/*
 * Shows one organization's contact tree in a list and lets the user browse it, pick employees for
 * a selection screen, or pick employees to copy into the phone's address book. The arguments
 * decide the mode. SELECT passes picks to the hosting UserSelectActivity. NO_SELECT shows a search
 * header, opens a profile on tap, and can switch into a sync mode from the more menu. Tree data
 * starts with loadRootOrganization and deeper nodes are fetched on demand by toggleExpand; each
 * change to rootModels or to selection ends in refresh, which rebuilds the adapter rows from the
 * expanded nodes. Sync runs on a background thread that reports through SyncHandler to the main
 * thread, which moves the progress dialog and shows a summary at the end.
 */
package com.selnotro.atwork.modules.contact.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevan.threadpool.ThreadPoolHolder;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.OrganizationApi;
import com.selnotro.atwork.api.sdk.organization.requestModel.QueryRange;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.MoreMenuDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.permission.CacheStore;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.manager.OrgRegistryManager;
import com.selnotro.atwork.infrastructure.model.ContactModel;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.ContactSyncHelper;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.OnlineStatusManager;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.callback.ResultCallback;
import com.selnotro.atwork.manager.model.SearchOptionsBuilder;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.activity.SyncContactFailedActivity;
import com.selnotro.atwork.modules.contact.adapter.ClassicContactAdapter;
import com.selnotro.atwork.modules.contact.adapter.OrganizationTreeAdapter;
import com.selnotro.atwork.modules.contact.component.ContactListItemView;
import com.selnotro.atwork.modules.group.listener.OrganizationLoadListener;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.selection.ContactSelectionListener;
import com.selnotro.atwork.modules.group.selection.SelectionStateListener;
import com.selnotro.atwork.modules.group.selection.UserSelectListener;
import com.selnotro.atwork.modules.group.component.SelectContactHead;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.search.component.SearchHeadView;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.watermark.util.WatermarkHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the tree adapter's load and selection listener and as the select head's sync listener,
 * so selection events from the adapter, the head and the search list all come back here and are
 * applied to the tree models this fragment holds.
 */
public class OrganizationFragment extends BaseFragment implements OrganizationLoadListener, ContactSelectionListener, SelectionStateListener, UserSelectListener {
    private static final String TAG = "c";

    /**
     * Organization whose tree is shown; read from the arguments in onCreate and needed by
     * initViews, which reads its name, and by every tree load, which uses its org code.
     */
    public Organization organization;
    private SearchHeadView searchHead;
    private TextView mTvTitle;
    private ListView contactTreeView;
    private ListView searchResultView;


    private TextView syncTitleView;
    private TextView moreButton;
    /**
     * Top-level nodes from the last root load. refresh walks them to rebuild the list, so they
     * carry the expand, loaded and selected state of the whole visible tree.
     */
    public List<ContactModel> rootModels = new ArrayList<>();


    /**
     * Created by loadRootOrganization, which init calls before any row can be tapped, so
     * toggleExpand and expandOrganization expect it to exist already.
     */
    private LoadingDialog progressDialog;


    /**
     * Items the sync thread could not write; cleared at the start of each run and passed to the
     * failed-record screen by SyncHandler.
     */
    private ArrayList<ShowListItem> failedItems = new ArrayList<>();

    private UserSelectControlAction selectParams;
    private UserSelectActivity.SelectMode selectMode = UserSelectActivity.SelectMode.NO_SELECT;
    private UserSelectActivity.SelectAction selectAction;
    /**
     * Cap on contacts picked in sync mode, checked one at a time by canSelectMore and for whole
     * groups by canSelectAll.
     */
    private static int maxSelectNum = 500;
    /**
     * True between enterSyncMode and exitSyncMode; while set, tapping an employee toggles it for
     * sync instead of opening the profile, and the more button stays hidden.
     */
    private boolean syncMode = false;
    private OrganizationTreeAdapter treeAdapter;
    private ClassicContactAdapter searchAdapter;
    /**
     * Employee lists already fetched by expandOrganization, keyed by the organization node, so
     * toggling the same group again reuses the list instead of asking the server. onSyncFinished
     * also walks its keys to clear those groups' selected flag.
     */
    private Map<EmployeesTreeResponseJson.Organization, List<Employee>> orgEmployeesCache = new HashMap<>();
    private Button syncOkButton;

    private SelectContactHead selectContactHead;
    /**
     * Filled only by enterSyncMode, with the select head and this fragment, and cleared by
     * exitSyncMode, so onItemToggled and notifyGroupSelectionChanged reach no one outside sync
     * mode.
     */
    private List<UserSelectListener> syncListeners = new ArrayList<>();
    private boolean singleSelect;
    private boolean hideSelf;
    /**
     * Items from the select params that always show as selected in the tree; onItemDeselected
     * removes entries so a deselected preset stops being forced on.
     */
    private List< ? extends ShowListItem> presetItems;
    /**
     * preSelectedIds is taken from UserSelectActivity once in init; selectedIds is read again from
     * the host activity on every refresh. Both mark employee rows selected when rows are rebuilt.
     */
    private List<String> preSelectedIds = new ArrayList<>();
    private List<String> selectedIds = new ArrayList<>();
    private AtworkAlertDialog syncDialog;
    /**
     * Set by the progress dialog's dismiss listener; the sync loop checks it before each item and
     * stops without sending a finished message.
     */
    private boolean syncCancelled = false;
    /**
     * Kept as a nullable Boolean and passed unchanged into each search options builder; it stays
     * null when there are no select params.
     */
    private Boolean employeeOnly;
    /**
     * Created together with the fragment, so it delivers on the thread that built it, normally the
     * main thread; the sync thread sends progress and finish messages through it so that UI work
     * happens there.
     */
    private SyncHandler syncHandler = new SyncHandler(this);

    /**
     * 已请求过在线状态的员工 userId
     */
    private List<String> expandedIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The select params are optional; without them the fields below keep their defaults,
            // which leaves the fragment in NO_SELECT mode.
            selectParams = getArguments().getParcelable("DATA_USER_SELECT_PARAMS");
            organization = getArguments().getParcelable(EmployeeTreeActivity.EXTRA_ORGANIZATION);

            if (selectParams != null) {
                selectMode = selectParams.getSelectMode();
                selectAction = selectParams.getSelectAction();
                hideSelf = selectParams.isHideSelf();
                // A max of exactly 1 makes a tree tap pick the user and close the screen at once;
                // any other value, including -1, allows several picks.
                singleSelect = 1 == selectParams.getMax();
                presetItems = selectParams.getPresetItems();
                employeeOnly = selectParams.getEmployeeOnly();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_organization, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init relies on the views found in initViews and creates treeAdapter, which the
        // select-mode block below then configures.
        init();

        if (UserSelectActivity.SelectMode.SELECT.equals(selectMode)) {
            view.findViewById(R.id.title_bar_contact_tree_layout).setVisibility(View.GONE);
            // The adapter is detached and set again after single-select is applied so the list
            // rebinds all its rows with the new setting.
            this.contactTreeView.setAdapter(null);
            treeAdapter.setSingleSelect(singleSelect);
            this.contactTreeView.setAdapter(treeAdapter);
        }

        registerListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu depends on domain settings, sync registry state and sync mode, which can change
        // while the screen is away, so the button is re-evaluated on each resume.
        refreshMoreButton();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void initViews(View view) {
        contactTreeView = (ListView) view.findViewById(R.id.contact_tree_view);
        searchResultView = (ListView) view.findViewById(R.id.lw_contact_search);
        syncTitleView = (TextView) view.findViewById(R.id.tv_contact_title);
        this.moreButton = (TextView) view.findViewById(R.id.title_bar_contact_tree_search_more);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_contact_tree_title);
        // Reads organization.mName, so the organization argument has to be present by the time
        // views are built.
        this.mTvTitle.setText(organization.mName);

        selectContactHead = (SelectContactHead) view.findViewById(R.id.select_user_contact_head);
        selectContactHead.setSyncActionListener(this);

        syncOkButton = (Button) view.findViewById(R.id.async_contact_to_mobile_ok);
        // Starts gray because nothing is selected yet; updateSyncOkButton switches colour and
        // label once the selection count changes.
        this.syncOkButton.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));

        // Built here, but it becomes a list header only in NO_SELECT mode (init) and is removed
        // and re-added when sync mode is entered and left.
        searchHead = new SearchHeadView(mActivity);
        searchHead.setHint(R.string.action_search);

        initSyncDialog();
    }

    /**
     * 刷新右边的更多按钮
     */
    public void refreshMoreButton() {
        // Builds the menu items off the main thread and then shows or hides the button from them.
        loadMoreMenuItems(this::updateMoreButton);
    }

    private void updateMoreButton(List<String> items) {
        // The button is shown only when sync mode is off and at least one menu item exists; an
        // empty or null list hides it.
        if (syncMode || CollectionUtils.isEmpty(items)) {
            this.moreButton.setVisibility(View.GONE);
        } else {
            this.moreButton.setVisibility(View.VISIBLE);
        }
    }

    private void initSyncDialog() {
        // The maximum of 100 matches the whole-number percentage that SyncHandler computes; the
        // dialog is not cancelable, so it closes only through code.
        this.syncDialog = new AtworkAlertDialog(mActivity).setType(AtworkAlertDialog.Type.PROGRESS).setProgressStyle().setContent(getResources().getString(R.string.syncing_contact)).setNotCancelable().setMaxProgress(100);
        this.syncDialog.setOnDismissListener(this::onSyncDialogDismissed);
    }

    private void onSyncDialogDismissed(DialogInterface dialog) {
        // Any dismissal sets the flag, including the one SyncHandler makes after finishing;
        // startSyncProcess resets it before each run so an earlier run does not stop the next one.
        this.syncCancelled = true;
    }

    private void registerListener() {
        this.syncOkButton.setOnClickListener(this::onSyncButtonClick);
        // Menu items are built again on each click instead of reusing the list from the last
        // refresh, so the dialog reflects the current state.
        this.moreButton.setOnClickListener(view -> loadMoreMenuItems(this::showMoreEmployeeTree));

        // SELECT mode wires only tree taps and keyboard hiding; NO_SELECT also wires search, the
        // select head, the search list and the back button. Any other mode gets none of these
        // listeners.
        if (this.selectMode.equals(UserSelectActivity.SelectMode.SELECT)) {
            this.contactTreeView.setOnTouchListener(this::hideKeyboardOnTouch);

            this.contactTreeView.setOnItemClickListener(this::onTreeItemClick);

        } else if (this.selectMode.equals(UserSelectActivity.SelectMode.NO_SELECT)) {
            this.contactTreeView.setOnItemClickListener(this::onTreeItemClickNoSelect);

            this.searchHead.getEditTextSearch().setOnFocusChangeListener(this::onSearchFocusChanged);

            this.selectContactHead.setSelectUserSearchListener(new SelectContactHead.SelectUserSearchListener() {
                @Override
                public void onSearchTextChanged(String query) {
                    //do nothing
                }

                @Override
                public void onSearchResult(List<? extends ShowListItem> list, List<String> employeeUserIds, boolean isLogin) {
                    // Search results can arrive after the fragment has left its activity;
                    // returning early keeps the callback from touching detached views.
                    if (!isAdded()) {
                        return;
                    }

                    contactTreeView.setVisibility(View.GONE);
                    searchResultView.setVisibility(View.VISIBLE);

                    // Marks results that are already in the head's selection by matching ids, so a
                    // repeated search shows earlier picks as checked; the work is selected count
                    // times result count.
                    for (ShowListItem selectItem : selectContactHead.getSelectedContact()) {
                        for (ShowListItem item : list) {
                            if (selectItem.getId().equals(item.getId())) {
                                item.select(true);
                            }
                        }
                    }

                    searchAdapter.clear();
                    searchAdapter.addAll(list);

                    // Online status is fetched for the employees in the results, and the search
                    // list redraws when it arrives.
                    loadSearchSelection(employeeUserIds);

                }

                @Override
                public void onSearchQuit() {
                    //not search
                    contactTreeView.setVisibility(View.VISIBLE);
                    searchResultView.setVisibility(View.GONE);
                }

                @Override
                public void onItemUnselected(ShowListItem item) {

                    // getPosition relies on the adapter's equality check; an item that is not
                    // among the current results gives -1 and is ignored.
                    int deletePosition = searchAdapter.getPosition(item);
                    if (-1 != deletePosition) {
                        ShowListItem showListItem = searchAdapter.getItem(deletePosition);
                        showListItem.select(false);
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            });

            this.searchResultView.setOnTouchListener(this::hideKeyboardOnSearchTouch);

            this.searchResultView.setOnItemClickListener(this::onSearchResultClick);


            // getView is not null here because this runs from onViewCreated.
            getView().findViewById(R.id.title_bar_contact_tree_back).setOnClickListener(this::onBackClick);
        }
    }

    private void onSyncButtonClick(View view) {
        // A sync needs at least one selected contact; with none a toast is shown and no
        // confirmation dialog opens.
        if (CollectionUtils.isEmpty(selectContactHead.getSelectedContact())) {
            ToastUtil.showToast(getResources().getString(R.string.select_user_zero));
            return;
        }

        // The sync starts only after the user confirms this dialog, through onSyncConfirmed and
        // startSyncProcess.
        new AtworkAlertDialog(mActivity, AtworkAlertDialog.Type.SIMPLE)
                .setContent(R.string.ask_to_sync_contact_to_mobile)
                .setOnConfirmListener(this::onSyncConfirmed)
                .show();
    }

    private void onSyncConfirmed(AlertDialogListener dialog) {
        startSyncProcess();
    }

    private boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        KeyboardUtils.hideKeyboard(mActivity);
        // Returning false leaves the touch unconsumed, so the list still scrolls and handles item
        // clicks after the keyboard is hidden.
        return false;
    }

    private void onTreeItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are ContactModel nodes; employee rows open the selection branch and all other rows
        // expand or collapse as groups.
        ContactModel model = (ContactModel) parent.getItemAtPosition(position);
        if (model.type() == ContactModel.ContactType.Employee) {
            EmployeesTreeResponseJson.Employee employee = (EmployeesTreeResponseJson.Employee) model;

            // Outside UserSelectActivity an employee tap in SELECT mode does nothing.
            if (mActivity instanceof UserSelectActivity) {
                UserSelectActivity activity = (UserSelectActivity) mActivity;

                // Single select stores the head's selection in SelectedUserStore and finishes with
                // RESULT_OK and an empty intent, so the caller reads the pick from that store and
                // not from the intent.
                if (singleSelect) {
                    model.select();
                    Employee emp = employee.toEmployee();
                    selectContactHead.onItemSelected(emp);
                    UserSelectActivity.SelectedUserStore.setSelectedUsers(selectContactHead.getSelectedContact());
                    Intent e = new Intent();
                    mActivity.setResult(Activity.RESULT_OK, e);
                    mActivity.finish();

                } else {
                    // Both limit checks apply only when adding a row: a failed canSelectMore shows
                    // the max tip dialog, while isLimitReached returns silently. Tapping an
                    // already selected row always gets past both.
                    if (!model.selected && !activity.canSelectMore()) {
                        showMaxSelectDialog(selectParams.getMaxTip());
                        return;
                    }

                    if (!model.selected && activity.isLimitReached()) {
                        return;
                    }

                    // After the model flag changes and the activity records the employee, refresh
                    // rebuilds the rows so their checkboxes follow the activity's selected ids.
                    model.select();
                    activity.addEmployee(employee.toEmployee());
                    refresh();
                }
            }
        } else {
            // Organization rows expand or collapse. New QueryRange() requests the default
            // range.
            toggleExpand(model, false, new QueryRange());
        }
    }

    private void onTreeItemClickNoSelect(AdapterView<?> parent, View view, int position, long id) {
        final ContactModel model = (ContactModel) parent.getItemAtPosition(position);
        if (model.type() == ContactModel.ContactType.Employee) {
            // Outside sync mode an employee tap loads the user and opens the profile screen.
            if (!syncMode) {
                openPersonalInfo((EmployeesTreeResponseJson.Employee) model);

            } else {
                // 勾选员工
                if (model.selected || canSelectMore()) {
                    // Allowed when the row is already selected, so it can be unselected, or while
                    // the sync cap still has room; otherwise only the max-count toast is shown.
                    EmployeesTreeResponseJson.Employee e = (EmployeesTreeResponseJson.Employee) model;
                    model.select();
                    // onItemToggled passes the change to the select head and to this fragment
                    // through syncListeners and updates the OK button, and the button is updated
                    // once more below.
                    onItemToggled(e.toEmployee());
                    refresh();
                    updateSyncOkButton();

                } else {
                    ToastUtil.showToast(getResources().getString(R.string.sync_max_alert));
                }
            }

        } else {
            // Group rows expand or collapse with the default range, as in SELECT mode.
            toggleExpand(model, false, new QueryRange());
        }
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {

        // Only gaining focus opens search; the loss of focus caused by clearFocus below falls out
        // here.
        if (!hasFocus) {
            return;
        }

        ContactSearchFragment contactSearch = new ContactSearchFragment();
        if (!contactSearch.isVisible()) {

            Bundle bundle = new Bundle();
            // The search dialog is limited to this organization through its org code under the key
            // data_org_code.
            bundle.putString("data_org_code", organization.mOrgCode);
            contactSearch.setArguments(bundle);
            contactSearch.show(getFragmentManager(), "Contact_Search");
            // Clearing focus lets a later tap on the header gain focus again and open the search
            // once more.
            this.searchHead.clearFocus();
        }
    }

    private boolean hideKeyboardOnSearchTouch(View v, MotionEvent event) {
        // Hides the soft keyboard of the select head's input while the results are touched;
        // returning false keeps scrolling and clicks working.
        KeyboardUtils.hideSoftInput(mActivity, selectContactHead.searchInput);

        return false;
    }

    private void onSearchResultClick(AdapterView<?> parent, View view, int position, long id) {
        // Search results hold Employee items, unlike the tree rows, which hold ContactModel nodes.
        Employee employee = (Employee) parent.getItemAtPosition(position);

        if (employee.mSelect || canSelectMore()) {
            // The tapped row is rebound in place instead of notifying the adapter, so only that
            // row redraws.
            employee.select();
            ((ContactListItemView) view).bindEmployee(employee);
            onItemToggled(employee);

            // Emptying the input after each pick lets the head drop the current search.
            selectContactHead.searchInput.setText("");

        } else {
            ToastUtil.showToast(getResources().getString(R.string.sync_max_alert));
        }
    }

    private void onBackClick(View v) {
        // In sync mode, back leaves sync mode and stays on the tree; otherwise it closes the
        // screen with the slide-out animation.
        if (syncMode) {
            KeyboardUtils.hideKeyboardFor(new WeakReference<Activity>(mActivity));
            exitSyncMode();
        } else {
            mActivity.finish();
            mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    private void showMoreEmployeeTree(final List<String> items) {
        final MoreMenuDialog dialog = new MoreMenuDialog();
        // The dialog takes the items as a string array; the chosen item comes back as the same
        // string, which onMoreMenuItemSelected compares with resource strings.
        dialog.setMoreItems(items.toArray(new String[]{}));
        dialog.setOnItemClickListener(item -> onMoreMenuItemSelected(dialog, item));
        dialog.show(getChildFragmentManager(), "show_more_employee_tree");

    }

    private void onMoreMenuItemSelected(MoreMenuDialog dialog, String str) {
        dialog.dismiss();

        // Sync needs contact write and then contact read permission, asked one after the other;
        // sync mode is entered only when both are granted, and a denial shows the denied
        // permission.
        if (getResources().getString(R.string.sync_contact_to_mobile).equals(str)) {
            CacheStore.getInstance().requestPermissions(this, new String[]{"android.permission.WRITE_CONTACTS"}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    CacheStore.getInstance().requestPermissions(OrganizationFragment.this, new String[]{"android.permission.READ_CONTACTS"}, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            enterSyncMode();
                        }

                        @Override
                        public void onDenied(String permission) {
                            KeyboardUtils.showPermissionDenied(getContext(), permission);
                        }
                    });
                }

                @Override
                public void onDenied(String permission) {
                    KeyboardUtils.showPermissionDenied(getContext(), permission);
                }
            });
        }

        if (getResources().getString(R.string.exit_organization).equals(str)) {
            // The organization's owner cannot leave; an info dialog with only a confirm button is
            // shown and nothing else happens.
            if (LoginUserInfo.getInstance().getLoginUserId(getActivity()).equals(organization.mOwner)) {
                new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                        .setContent(R.string.admin_not_allow_exit_org)
                        .hideCancelButton()
                        .show();
                return;
            }

            // Leaving is confirmed first; exitOrganization runs only from the confirm button.
            new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                    .setContent(R.string.ask_exit_organization)
                    .setOnConfirmListener(this::exitOrganization)
                    .show();
        }
    }

    private void exitOrganization(AlertDialogListener dialog) {
        // On success the screen closes; a failure goes to the shared error handler and the screen
        // stays open.
        OrganizationManager.getInstance().quitOrganization(mActivity, organization.mOrgCode, new OrganizationManager.SimpleCallback() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    /**
     * The ids from the status callback are not used; the whole search list is redrawn.
     */
    private void notifySearchDataChanged(List<String> userIds) {
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * 搜索结果展示后，异步加载员工在线状态，完成后刷新搜索结果
     */
    public void loadSearchSelection(final List<String> userIds) {
        OnlineStatusManager.getInstance().loadOnlineStatusList(getActivity(), userIds, this::notifySearchDataChanged);
    }


    /**
     * The anonymous task holds a reference to the fragment; its result reaches the callback from
     * onPostExecute, on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadMoreMenuItems(ResultCallback<List<String>> callback) {
        new AsyncTask<Void, Void, List<String>>() {

            @Override
            protected List<String> doInBackground(Void... voids) {
                // Runs on a pool thread; buildMoreMenuItems reads resources, the login user and
                // manager state from there.
                return buildMoreMenuItems();
            }

            @Override
            protected void onPostExecute(List<String> strings) {
                deliverResult(strings);

            }

            protected void deliverResult(List<String> strings) {
                callback.onSuccess(strings);
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    @NonNull
    private List<String> buildMoreMenuItems() {
        // The exit item is added first and removed below when it may not be offered; the sync item
        // is appended after it.
        List<String> menuItems = new ArrayList<>();
        // 退出组织
        menuItems.add(getString(R.string.exit_organization));

        // SYNC_MODE为1时，可以同步联系人
        if (shouldShowSyncMenu()) {
            menuItems.add(getString(R.string.sync_contact_to_mobile));
        }

        // Exit is dropped when the login user owns the organization or the domain forbids leaving.
        // For an owner in sync mode 1 whose org has not synced yet, the list ends up holding only
        // the sync item.
        if (LoginUserInfo.getInstance().getLoginUserId(getActivity()).equals(organization.mOwner)
                || !DomainSettingsManager.getInstance().isExitAllowed()) {
            menuItems.remove(getString(R.string.exit_organization));
        }
        return menuItems;
    }

    private boolean shouldShowSyncMenu() {
        // Only a contact sync setting of 1 enables the entry; any other value hides it.
        int mode = DomainSettingsManager.getInstance().getContactSyncMode();
        if (1 != mode) {
            return false;
        }
        // If the registry has no sync record for this org, any user may sync; after that only an
        // employee flagged senior may.
        if (!OrgRegistryManager.getInstance().isSynced(getActivity(), organization.mOrgCode)) {
            return true;
        }

        String loginUserId = LoginUserInfo.getInstance().getLoginUserId(getActivity());
        // A login user not found among the org's synced employees gets a null result and so no
        // sync entry.
        Employee employee = EmployeeManager.getInstance().queryEmpInSync(getActivity(), loginUserId, organization.mOrgCode);
        // 只有管理员才能进行通讯录同步
        return null != employee && employee.senior;
    }

    private void updateSyncOkButton() {
        // With 3 selected the button turns black and shows the numbered OK label with 3; with 0 it
        // goes back to gray and the plain label.
        int size = selectContactHead.getSelectedContact().size();
        if (size > 0) {
            this.syncOkButton.setTextColor(getResources().getColor(R.color.common_item_black));
            this.syncOkButton.setText(getResources().getString(R.string.ok_with_num, "" + size));

        } else {
            this.syncOkButton.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
            this.syncOkButton.setText(getResources().getString(R.string.ok));
        }
    }

    private void startSyncProcess() {
        // The cancel flag is cleared before the dialog shows, and the progress is set back to 0
        // because the same dialog is reused across runs.
        this.syncCancelled = false;
        this.syncDialog.show();
        this.syncDialog.setProgress(0);

        // The helper is built on the main thread from the activity's content resolver; the writes
        // then run on a new plain thread, not on the shared pool.
        final ContactSyncHelper syncHelper = new ContactSyncHelper(this.mActivity.getContentResolver());

        new Thread(() -> syncContacts(syncHelper)).start();
    }

    private void syncContacts(final ContactSyncHelper syncHelper) {
        try {
            Thread.currentThread().sleep(500);

            int count = 0;
            failedItems.clear();
            // Works on the head's current selection list, read from the background thread; the
            // loop reads it while the progress dialog blocks the screen.
            List<ShowListItem> items = selectContactHead.getSelectedContact();
            for (ShowListItem item : items) {
                if (syncCancelled) {
                    return;
                }

                // Progress counts successes only: with 10 items and 2 failures the last progress
                // message carries 8 of 10, which is 80 percent.
                if (syncHelper.syncItem(item)) {
                    count++;

                    Message msg = Message.obtain();
                    msg.what = SyncHandler.SYNC_PROGRESS;
                    msg.arg1 = count;
                    msg.arg2 = items.size();
                    syncHandler.sendMessage(msg);

                } else {
                    // Failed items are kept for the summary and the failed-record screen and do
                    // not add to the progress.
                    failedItems.add(item);
                }
            }

            // The finish message carries the success count in arg1 and the failure count in arg2,
            // which SyncHandler puts into the summary title.
            Message msg = Message.obtain();
            msg.arg1 = count;
            msg.arg2 = failedItems.size();
            msg.what = SyncHandler.SYNC_FINISHED;

            syncHandler.sendMessage(msg);

        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Three cases: an expanded node collapses, a loaded node expands from memory, and anything
     * else is fetched. forceRenew skips the first two and fetches again with the given range,
     * which loadChildren uses for paging.
     */
    private void toggleExpand(final ContactModel contactModel, boolean forceRenew, QueryRange rangeInfo) {
        if (contactModel.expand && !forceRenew) {
            contactModel.expand = false;
            refresh();

        } else if (contactModel.loaded && !forceRenew) {
            contactModel.expand = true;
            refresh();

        } else {
            String nodeId = contactModel.id;
            int level = contactModel.level;

            this.progressDialog.show();

            // Rows can be selected in every mode other than NO_SELECT, and the server request asks
            // for that.
            boolean selectable = UserSelectActivity.SelectMode.NO_SELECT != selectMode;

            SearchOptionsBuilder builder = SearchOptionsBuilder.create()
                    .setSelectable(selectable)
                    .setEmployeeOnly(employeeOnly);

            // Loads one level below the node, addressed by its id and level, using the same
            // context and options as the root load.
            OrganizationManager.getInstance().loadOrgTree(AtworkApplication.baseContext, organization.mOrgCode, nodeId, level, rangeInfo, builder, new OrganizationApi.OrganizationTreeCallback() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    progressDialog.dismiss();
                    if (!ErrorHandleUtil.tryHandleError(errorCode, errorMsg)) {
                        ToastUtil.showToast(R.string.network_not_good);
                    }
                }

                @Override
                public void onSuccess(List<EmployeesTreeResponseJson.Organization> resultOrgs) {
                    EmployeesTreeResponseJson.Organization expandedOrg = (EmployeesTreeResponseJson.Organization) contactModel;
                    // Takes the first returned organization, which is expected to be the requested
                    // node, and copies its children and employees onto the node already in the
                    // tree.
                    expandedOrg.children = resultOrgs.get(0).children;

                    for (EmployeesTreeResponseJson.Organization organization : expandedOrg.children) {
                        // New child groups and employees take the parent's selected flag, so a
                        // group selected before it was loaded shows its new rows as selected.
                        organization.selected = contactModel.selected;
                    }

                    expandedOrg.employees = resultOrgs.get(0).employees;

                    for (EmployeesTreeResponseJson.Employee employee : expandedOrg.employees) {
                        employee.selected = contactModel.selected;
                        // Each employee remembers its parent node so loadChildren can fetch the
                        // parent again when the adapter asks for more rows.
                        employee.parentModel = contactModel;
                    }

                    // Both flags are set so the next tap collapses the node and a later tap
                    // expands it without another request.
                    contactModel.expand = true;
                    contactModel.loaded = true;
                    refresh();
                    progressDialog.dismiss();
                }
            });
        }
    }

    private void openPersonalInfo(EmployeesTreeResponseJson.Employee employee) {
        // Profiles open only in NO_SELECT mode, even though this is called only from the NO_SELECT
        // tap handler.
        if (!UserSelectActivity.SelectMode.NO_SELECT.equals(this.selectMode)) {
            return;
        }
        UserManager.getInstance().loadUser(mActivity, employee.userId, employee.domainId, new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                // The activity can be gone by the time the user loads; the screen is then not
                // started.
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

    private void init() {
        // selectMode can become null when the select params return none; NO_SELECT is used then.
        if (null == selectMode) {
            selectMode = UserSelectActivity.SelectMode.NO_SELECT;
        }

        boolean canSelect = false;
        if (UserSelectActivity.SelectMode.SELECT.equals(selectMode)) {
            canSelect = true;
            if (mActivity instanceof UserSelectActivity) {
                // Ids already chosen before this screen opened are read once here and marked on
                // every rebuild by addModelToAdapter.
                preSelectedIds = ((UserSelectActivity) mActivity).getPreSelectedIds();
            }
        }

        if (UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            // The search header is added only in NO_SELECT mode and before the adapter is set on
            // the list.
            this.contactTreeView.addHeaderView(searchHead);
        }

        // The fragment is passed twice, once for each listener role it fills for the adapter.
        treeAdapter = new OrganizationTreeAdapter(this.mActivity, canSelect, this.organization, this, this);
        treeAdapter.setSuggestiveHideMe(hideSelf);
        searchAdapter = new ClassicContactAdapter(mActivity, true);

        contactTreeView.setAdapter(treeAdapter);
        searchResultView.setAdapter(searchAdapter);


        // One default range is given to both the root load and the adapter, and the load's success
        // handler sets it on the adapter again.
        QueryRange range = new QueryRange();

        loadRootOrganization(range);

        treeAdapter.setCurrentRange(range);

        String type = OrgRegistryManager.getInstance().getSyncType(this.organization.mOrgCode);
        //just not none will show watermark
        if (!"none".equalsIgnoreCase(type)) {
            // Any sync type other than none, matched without case, shows the org's watermark over
            // the tree; a null type also shows it, since the comparison with null is false.
            WatermarkHelper.showWatermark(this.mActivity, contactTreeView, this.organization.mOrgCode);
        }

    }

    /**
     * Each call builds a new loading dialog and stores it in progressDialog, so later expands show
     * and dismiss the newest one.
     */
    public void loadRootOrganization(final QueryRange rangeInfo) {
        progressDialog = new LoadingDialog(mActivity);

        progressDialog.show();

        boolean selectable = UserSelectActivity.SelectMode.NO_SELECT != selectMode;
        SearchOptionsBuilder builder = SearchOptionsBuilder.create()
                .setSelectable(selectable)
                .setEmployeeOnly(employeeOnly);

        // The root is loaded by the org's own id at level 0.
        OrganizationManager.getInstance().loadOrgTree(AtworkApplication.baseContext, organization.mOrgCode, organization.mId, 0, rangeInfo, builder, new OrganizationApi.OrganizationTreeCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                progressDialog.dismiss();
                if (!ErrorHandleUtil.tryHandleError(errorCode, errorMsg)) {
                    ToastUtil.showToast(R.string.network_not_good);
                }
            }

            @Override
            public void onSuccess(List<EmployeesTreeResponseJson.Organization> resultOrgs) {
                // Success replaces the root list with the returned nodes, so expand and load state
                // from earlier nodes is not kept.
                rootModels.clear();
                treeAdapter.setCurrentRange(rangeInfo);
                for (ContactModel model : resultOrgs) {
                    rootModels.add(model);
                }
                refresh();
                progressDialog.dismiss();
            }
        });

    }

    public void clearTreeAdapter() {
        treeAdapter.clear();
    }

    /**
     * Writing back to the arguments keeps the new organization if the fragment is recreated; the
     * tree itself is not reloaded here.
     */
    public void setOrganization(Organization organization) {
        this.organization = organization;

        if (getArguments() != null) {
            getArguments().putParcelable(EmployeeTreeActivity.EXTRA_ORGANIZATION, this.organization);
        }

        if (treeAdapter != null) {
            treeAdapter.setOrganization(this.organization);
        }
    }

    /**
     * Selected ids come from the host: UserSelectActivity supplies its own list, and
     * EmployeeTreeActivity uses the ids in the select head. With any other host the previous ids
     * stay.
     */
    public void refresh() {
        if (mActivity instanceof UserSelectActivity) {
            selectedIds = ((UserSelectActivity) mActivity).getSelectedIds();

        } else if (mActivity instanceof EmployeeTreeActivity) {
            selectedIds = getSelectedContact();
        }

        if (treeAdapter != null) {
            // The adapter is emptied and filled again depth first from rootModels, so row order
            // follows the tree order with expanded children right after their parent.
            treeAdapter.clear();
        }

        for (ContactModel model : rootModels) {
            // Root nodes are marked top before the walk; addModelToAdapter passes that down one
            // level.
            model.top = true;
            addModelToAdapter(model, true);
        }
    }

    public List<String> getSelectedContact() {
        // Collects only the ids of the head's current selection, in the head's order.
        List<String> ids = new ArrayList<>();
        for (ShowListItem item : selectContactHead.getSelectedContact()) {
            ids.add(item.getId());
        }
        return ids;
    }

    /**
     * 加载树控件的子模型
     */
    private void addModelToAdapter(ContactModel model, boolean top) {
        // Employee rows get their selected flag and may be hidden; group rows are always added.
        if (model instanceof EmployeesTreeResponseJson.Employee) {
            EmployeesTreeResponseJson.Employee employee = (EmployeesTreeResponseJson.Employee) model;

            // The flag is computed again on each rebuild from the pre-selected ids and the current
            // ids, so these lists, and presetItems below, decide what shows as checked.
            model.selected = preSelectedIds.contains(employee.userId) || selectedIds.contains(employee.userId);

            if (!CollectionUtils.isEmpty(presetItems)) {
                for (ShowListItem item : presetItems) {
                    if (item.getId().equals(employee.userId)) {
                        model.selected = true;
                        break;
                    }
                }
            }

            if (!hideSelf) {
                treeAdapter.add(model);

            } else {
                // With hideSelf, the login user's own row is not added, although the model stays
                // in the tree.
                if (!employee.userId.equals(LoginUserInfo.getInstance().getLoginUserId(mActivity))) {
                    treeAdapter.add(model);
                }
            }

        } else {
            treeAdapter.add(model);
        }

        if (model.expand) { //展开指定项
            // Collects ids of visible employees whose online status has not been requested yet
            // during this fragment's life.
            List<String> unloadEmpIds = new ArrayList<>();
            for (ContactModel subModel : model.subContactModel()) {
                // Direct children of a root node inherit top true; deeper levels get false,
                // because the recursive call passes false.
                subModel.top = top;
                addModelToAdapter(subModel, false);

                if (subModel instanceof EmployeesTreeResponseJson.Employee) {
                    EmployeesTreeResponseJson.Employee employee = (EmployeesTreeResponseJson.Employee) subModel;
                    if (!expandedIds.contains(employee.userId)) {
                        unloadEmpIds.add(employee.userId);
                    }
                }
            }
            // Ids are recorded before the request, so each user's status is asked for at most once
            // per fragment.
            expandedIds.addAll(0, unloadEmpIds);

            // Called for every expanded node, even when no new ids were found; the tree redraws
            // when statuses arrive.
            OnlineStatusManager.getInstance().loadOnlineStatusList(mActivity, unloadEmpIds, this::notifyTreeDataChanged);
        }
    }

    private void notifyTreeDataChanged(List<String> userIds) {
        if (treeAdapter != null) {
            treeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemSelected(ShowListItem selectedItem) {
        for (ContactModel organization : rootModels) {
            // Walks every root tree and sets the flag on matching employee models, then rebuilds
            // the rows; root models are cast to organizations here.
            applySelectionToItem((EmployeesTreeResponseJson.Organization) organization, selectedItem, true);
        }
        refresh();
    }

    @Override
    public void onItemDeselected(ShowListItem deselectedItem) {
        // Removing the item from presetItems stops addModelToAdapter from forcing it back to
        // selected on the next rebuild.
        if (!CollectionUtils.isEmpty(this.presetItems)) {
            this.presetItems.remove(deselectedItem);
        }

        for (ContactModel organization : rootModels) {
            applySelectionToItem((EmployeesTreeResponseJson.Organization) organization, deselectedItem, false);
        }
        refresh();
    }


    @Override
    public void onItemsSelected(List< ? extends ShowListItem> showListItems) {
        for (ContactModel organization : rootModels) {
            // A batch change from the head or notifyGroupSelectionChanged is applied to each root
            // tree and followed by a single rebuild.
            applySelectionToList((EmployeesTreeResponseJson.Organization) organization, showListItems, true);
        }
        refresh();
    }

    @Override
    public void onItemsDeselected(List< ? extends ShowListItem> showListItems) {
        for (ContactModel organization : rootModels) {
            applySelectionToList((EmployeesTreeResponseJson.Organization) organization, showListItems, false);
        }
        refresh();
    }

    /**
     * Employees directly under this node are matched against every item; child groups are then
     * walked once per item with applySelectionToItem.
     */
    private void applySelectionToList(EmployeesTreeResponseJson.Organization organization, List< ? extends ShowListItem> items, boolean selected) {
        for (EmployeesTreeResponseJson.Employee employee : organization.employees) {
            for (ShowListItem item : items) {
                if (employee.userId.equals(item.getId())) {
                    employee.selected = selected;
                }
            }
        }
        for (EmployeesTreeResponseJson.Organization subOrganization : organization.children) {
            for(ShowListItem item : items) {
                applySelectionToItem(subOrganization, item, selected);
            }
        }
    }

    private void applySelectionToItem(EmployeesTreeResponseJson.Organization organization, ShowListItem selectedItem, boolean selected) {
        // Sets the flag on each matching employee in this node, then recurses into every child
        // group; groups not loaded yet have nothing to match.
        for (EmployeesTreeResponseJson.Employee employee : organization.employees) {
            if (selectedItem.getId().equals(employee.userId)) {
                employee.selected = selected;
            }
        }

        for (EmployeesTreeResponseJson.Organization subOrganization : organization.children) {
            applySelectionToItem(subOrganization, selectedItem, selected);
        }
    }

    @Override
    public void expandOrganization(final EmployeesTreeResponseJson.Organization organization, final QueryRange rangeInfo) {
        if (orgEmployeesCache.containsKey(organization)) {
            // The cached path skips the checks below; applySelectionToEmployees still checks
            // whether the whole list fits before changing anything.
            applySelectionToEmployees(organization, orgEmployeesCache.get(organization), !organization.isSelected(AtworkApplication.baseContext, hideSelf));
        } else {

            if (null != this.mActivity) {
                // 加载进度
                progressDialog.show();
            }

            // Limits matter only when selecting. In UserSelectActivity a max of 20 against a group
            // of 35 shows the max tip; in sync mode a group above 500 shows the sync toast.
            if (!organization.isSelected(AtworkApplication.baseContext, hideSelf)) {
                if (this.mActivity instanceof UserSelectActivity && exceedsMaxSelect(organization)) {
                    showMaxSelectDialog(selectParams.getMaxTip());
                    progressDialog.dismiss();
                    return;
                }

                if (this.mActivity instanceof EmployeeTreeActivity && syncMode && exceedsSyncLimit(organization)) {
                    ToastUtil.showToast(getResources().getString(R.string.sync_max_alert));
                    progressDialog.dismiss();
                    return;
                }
            }

            // In multi-select, when the activity reports its limit reached, selecting a whole
            // group stops silently after the loading dialog closes.
            if (this.mActivity instanceof UserSelectActivity
                    && ((UserSelectActivity) this.mActivity).isMultiSelect()
                    && !organization.isSelected(AtworkApplication.baseContext, hideSelf)) {
                UserSelectActivity activity = (UserSelectActivity) this.mActivity;

                if (activity.isLimitReached()) {
                    progressDialog.dismiss();
                    return;
                }
            }

            boolean selectable = UserSelectActivity.SelectMode.NO_SELECT != selectMode;
            SearchOptionsBuilder builder = SearchOptionsBuilder.create()
                    .setSelectable(selectable)
                    .setEmployeeOnly(employeeOnly);

            // Fetches the group's full employee list from the current org code and the group id,
            // with the same options as tree loads.
            OrganizationManager.getInstance().loadOrgEmployees(this.mActivity, this.organization.mOrgCode, organization.id, rangeInfo, builder, new OrganizationApi.EmployeeListCallback() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    progressDialog.dismiss();
                    if (!ErrorHandleUtil.tryHandleError(errorCode, errorMsg)) {
                        ToastUtil.showToast(R.string.network_not_good);
                    }
                }

                @Override
                public void onSuccess(List<Employee> employees) {
                    applySelectionToEmployees(organization, employees, !organization.isSelected(AtworkApplication.baseContext, hideSelf));
                    // The list is cached after applySelectionToEmployees, which may have removed
                    // the login user from it, so the cache holds the trimmed list.
                    orgEmployeesCache.put(organization, employees);
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Applies the group choice to whoever hosts the fragment: UserSelectActivity gets the change
     * directly, while sync mode on EmployeeTreeActivity sends it through syncListeners.
     */
    void applySelectionToEmployees(EmployeesTreeResponseJson.Organization organization, List<Employee> employees, boolean select) {
        // Removes the login user from the list in place when hideSelf is set, before any counting.
        removeSelfFromList(employees);

        if (this.mActivity instanceof UserSelectActivity) {
            UserSelectActivity activity = (UserSelectActivity) this.mActivity;

            // All or nothing: if the whole list does not fit, nothing changes and the max tip is
            // shown.
            if (select && !activity.canSelectAll(employees)) {
                showMaxSelectDialog(selectParams.getMaxTip());
                return;
            }
            setOrganizationSelected(organization, select);
            activity.updateSelection(employees, select);
        }

        if (this.mActivity instanceof EmployeeTreeActivity && syncMode) {
            if (select && !canSelectAll(employees)) {
                ToastUtil.showToast(this.mActivity.getResources().getString(R.string.sync_max_alert));
                return;
            }
            setOrganizationSelected(organization, select);
            // The listeners are the select head and this fragment; the fragment's onItemsSelected
            // marks the tree and rebuilds the rows.
            notifyGroupSelectionChanged(employees, select);
            updateSyncOkButton();
        }
    }

    private void removeSelfFromList(List<Employee> employees) {
        if (hideSelf) {
            Employee self = null;
            for(Employee item : employees) {
                // Only the first matching entry is removed.
                if (User.isCurrentUser(AtworkApplication.baseContext, item.userId)) {
                    self = item;
                    break;
                }
            }

            if (null != self) {
                employees.remove(self);
            }
        }
    }

    private boolean exceedsMaxSelect(EmployeesTreeResponseJson.Organization organization) {
        int maxNum = selectParams.getMax();
        // -1 means no cap; the comparison is strict, so a group of exactly max employees passes.
        return -1 != maxNum && maxNum < organization.allEmployeeCount;
    }

    private boolean exceedsSyncLimit(EmployeesTreeResponseJson.Organization organization) {
        // Strictly more than 500 fails, so a group of exactly 500 can still be chosen in sync
        // mode.
        return 500 < organization.allEmployeeCount;
    }

    /**
     * Marks this group and all child groups below it; employee flags are left to
     * applySelectionToItem and to refresh.
     */
    private void setOrganizationSelected(EmployeesTreeResponseJson.Organization organization, boolean select) {
        organization.selected = select;
        for (EmployeesTreeResponseJson.Organization subOrganization : organization.children) {
            setOrganizationSelected(subOrganization, select);
        }
    }


    public boolean canSelectMore() {
        // Checks room for one more: 499 selected gives true and 500 gives false.
        return (selectContactHead.getSelectedNum() + 1 > OrganizationFragment.maxSelectNum) ? false : true;
    }

    /**
     * Only employees not already in the head count, and the check stops at the first overflow:
     * with 498 selected and 5 employees of whom 2 are already picked, the third new one makes 501
     * and the result is false.
     */
    public boolean canSelectAll(List<Employee> employees) {
        int newlySelected = 0;
        for (Employee employee : employees) {
            if (!selectContactHead.containsEmployee(employee)) {
                newlySelected++;
            } else {
                continue;
            }

            if (selectContactHead.getSelectedNum() + newlySelected > OrganizationFragment.maxSelectNum) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns the tree into a checkbox list, swaps the search header for the select head, and
     * registers the head and this fragment as listeners for sync selection.
     */
    public void enterSyncMode() {
        syncMode = true;
        treeAdapter.setSelectedMode(true);
        contactTreeView.removeHeaderView(searchHead);
        this.mTvTitle.setText(getResources().getText(R.string.sync_contact_to_mobile));
        syncListeners.add(selectContactHead);
        syncListeners.add(this);

        selectContactHead.setVisibility(View.VISIBLE);
        syncTitleView.setVisibility(View.VISIBLE);
        syncOkButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.GONE);
        updateSyncOkButton();
        // The head's own search is limited to this organization and to employee results.
        selectContactHead.setSearchModeAndOrgCodes(CollectionUtils.asList(organization.mOrgCode), CollectionUtils.asList("EMPLOYEE"));
    }

    public void exitSyncMode() {
        syncMode = false;
        // Reverses enterSyncMode: checkboxes off, title and header restored, listeners dropped and
        // the sync views hidden.
        treeAdapter.setSelectedMode(false);
        this.mTvTitle.setText(mActivity.getResources().getText(R.string.contact_tree_title));
        contactTreeView.addHeaderView(searchHead);
        syncListeners.clear();
        selectContactHead.setVisibility(View.GONE);
        syncTitleView.setVisibility(View.GONE);
        syncOkButton.setVisibility(View.GONE);
        // The more button comes back only when the domain sync setting is 1.
        if (DomainSettingsManager.getInstance().getContactSyncMode() == 1) {
            moreButton.setVisibility(View.VISIBLE);
        }
    }

    public void notifyGroupSelectionChanged(List< ? extends ShowListItem> groups, boolean groupSelected) {
        // Each listener gets the whole batch, as selected or deselected depending on the flag.
        for (UserSelectListener listener : syncListeners) {
            if (groupSelected) {
                listener.onItemsSelected(groups);
            } else {
                listener.onItemsDeselected(groups);
            }
        }
    }

    @Override
    public void onItemToggled(ShowListItem showListItem) {
        for (UserSelectListener listener : syncListeners) {
            // The item's own flag, already changed by the caller, decides whether listeners hear a
            // select or a deselect.
            if (showListItem.isSelect()) {
                listener.onItemSelected(showListItem);
            } else {
                listener.onItemDeselected(showListItem);
            }
        }
        updateSyncOkButton();
    }

    public void onSyncFinished() {
        // Called before exitSyncMode, while syncListeners still holds the head and this fragment,
        // so the deselect below empties the head and clears the tree checks.
        List<ShowListItem> finishedItems = selectContactHead.getSelectedContact();

        // Every group that was toggled as a whole loses its selected flag, so its checkbox is
        // clear on the next visit.
        for (EmployeesTreeResponseJson.Organization organization : orgEmployeesCache.keySet()) {
            setOrganizationSelected(organization, false);
        }

        notifyGroupSelectionChanged(finishedItems, false);
    }

    @Override
    protected boolean onBackPressed() {
        finish();

        // Handling is left to finish; the false return is passed back to the base class unchanged.
        return false;
    }

    @Override
    public void loadChildren(ContactModel contactModel, QueryRange range) {
        // A level 1 node pages through the root again with the new range; an employee row instead
        // fetches its parent again, forced. Other nodes are ignored.
        if (contactModel.level - 1 == 0) {
            loadRootOrganization(range);

        } else if (contactModel instanceof EmployeesTreeResponseJson.Employee) {
            EmployeesTreeResponseJson.Employee employee = (EmployeesTreeResponseJson.Employee) contactModel;
            if (null != employee.parentModel) {
                toggleExpand(employee.parentModel, true, range);
            }
        }
    }

    /**
     * Static with a weak reference, so queued sync messages do not keep the fragment alive;
     * handleMessage drops messages once it has been collected.
     */
    public static class SyncHandler extends Handler {

        /**
         * Message codes shared with syncContacts.
         */
        private static final int SYNC_PROGRESS = 23;
        private static final int SYNC_FINISHED = 24;

        private WeakReference<OrganizationFragment> activityRef;

        public SyncHandler(OrganizationFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Passes the failures of the last run to the failed-record screen.
         */
        private static void showSyncFailedList(OrganizationFragment activity, AlertDialogListener dialog) {
            activity.startActivity(SyncContactFailedActivity.newIntent(activity.mActivity, activity.failedItems));
        }

        @Override
        public void handleMessage(Message msg) {
            OrganizationFragment activity = this.activityRef.get();
            if (null == activity) {
                return;
            }

            switch (msg.what) {
                case SYNC_PROGRESS:
                    // Whole-number percent of successes: 3 of 7 gives 300 / 7 = 42. Progress
                    // messages are sent only from inside the loop, so the total is at least 1.
                    final int progress = msg.arg1 * 100 / msg.arg2;

                    activity.syncDialog.setProgress(progress);
                    break;

                case SYNC_FINISHED:
                    // Order matters: selections are cleared while the sync listeners are still
                    // registered, then sync mode is left, then the progress dialog closes.
                    activity.onSyncFinished();
                    activity.exitSyncMode();
                    activity.syncDialog.dismiss();

                    AtworkAlertDialog finishedDialog = new AtworkAlertDialog(activity.mActivity, AtworkAlertDialog.Type.SIMPLE);
                    // The title is formatted with the success count and the failure count from the
                    // finish message.
                    finishedDialog.setTitle(activity.getResources().getString(R.string.sync_finish, "" + msg.arg1, "" + msg.arg2))
                            .setPositiveButton(activity.getResources().getString(R.string.ok));
                    // With no failures only the OK button remains; otherwise a neutral button
                    // labelled for the failure record is added and the confirm listener opens the
                    // failed-record screen.
                    if (msg.arg2 == 0) {
                        finishedDialog.hideCancelButton();

                    } else {
                        finishedDialog.setNeutralButton(activity.getResources().getString(R.string.sync_check_fail_record))
                                .setOnConfirmListener(dialog -> showSyncFailedList(activity, dialog));
                    }
                    finishedDialog.show();
                    break;
            }
        }
    }
}

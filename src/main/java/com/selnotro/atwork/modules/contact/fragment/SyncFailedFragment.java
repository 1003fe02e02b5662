/*
 * Lists the contacts whose sync failed and opens a contact's personal info screen when its row is
 * tapped. The failed items arrive as a serializable ArrayList of ShowListItem under
 * SyncContactFailedActivity.EXTRA_FAILED_ITEMS. The adapter is built in onViewCreated on the
 * fragment's own items list, and onActivityCreated later fills that same list and notifies the
 * adapter, so this order of calls is needed. The title shows how many items failed, and back
 * finishes the screen.
 */
package com.selnotro.atwork.modules.contact.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi.UserCallback;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.activity.SyncContactFailedActivity;
import com.selnotro.atwork.modules.contact.adapter.SyncFailedListAdapter;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;

import java.util.ArrayList;

public class SyncFailedFragment extends BaseFragment {
    private static final String TAG = SyncFailedFragment.class.getSimpleName();

    private ListView mListView;
    private TextView mTvTitle;
    private ImageView backButton;
    private SyncFailedListAdapter adapter;
    /**
     * Shared by reference with the adapter and never reassigned, so clearing and refilling it is
     * what the list displays.
     */
    private ArrayList<ShowListItem> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sync_contact_failed, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs mListView to be set by initViews before this point.
        adapter = new SyncFailedListAdapter(getActivity(), items);
        mListView.setAdapter(adapter);
        bindListeners();
    }

    @Override
    protected void initViews(View view) {
        mListView = (ListView) view.findViewById(R.id.lv_record_sync_failed);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null){
            ArrayList<ShowListItem> failedItems = (ArrayList<ShowListItem>)bundle.getSerializable(SyncContactFailedActivity.EXTRA_FAILED_ITEMS);
            // The list is cleared before the copy, so running this again does not duplicate rows.
            items.clear();
            items.addAll(failedItems);
            // The count fills the sync_fail_record string; with 3 failed items the title is built
            // with 3.
            mTvTitle.setText(getString(R.string.sync_fail_record, items.size()));
            adapter.notifyDataSetChanged();
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(v -> onBackClick(v));
        mListView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes items directly, which works because the adapter is built on this
        // same list and has no header rows.
        ShowListItem item = items.get(position);
        UserManager.getInstance().loadUser(mActivity, item.getId(), item.getDomainId(), new UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                // The user load is asynchronous, so the activity is checked before starting the
                // profile screen.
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

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

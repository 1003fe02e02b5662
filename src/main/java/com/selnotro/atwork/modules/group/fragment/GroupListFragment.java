/*
 * Lists the user's discussion groups and opens the chat for a tapped one. onViewCreated builds the
 * adapter before onActivityCreated shows any discussions cached in DiscussionManager, so the
 * screen fills at once. Each onStart then forces GroupLoader to reload. When the load finishes,
 * updateGroups displays the fresh list and writes it back to the cache for the next visit.
 * showGroups swaps the list for an empty-state layout whenever the data is empty.
 */
package com.selnotro.atwork.modules.group.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.group.adaptar.GroupAdapter;
import com.selnotro.atwork.modules.group.loader.GroupLoader;
import com.selnotro.atwork.support.BaseFragment;

import java.util.List;

public class GroupListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {


    private static final String TAG = "a";
    private View friendsTitleView;
    private ImageView backView;
    private TextView noGroupsText;
    private ListView listView;
    private View noGroupsLayout;
    private GroupAdapter groupAdapter;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Unchecked cast; the loader from onCreateLoader always yields a List of Discussion.
        updateGroups(loader, (List<Discussion>) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache is null before any load has finished, and the screen then waits for the
        // loader.
        List<Discussion> list = DiscussionManager.getInstance().getCachedDiscussions();
        if (list != null) {
            showGroups(list);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here because onActivityCreated, which runs after this, may already call
        // showGroups.
        groupAdapter = new GroupAdapter(getActivity());
        listView.setAdapter(groupAdapter);

        registerListener();

    }


    @Override
    public void onStart() {
        super.onStart();
        // initLoader reuses loader 0 if it exists, and forceLoad makes it query again on every
        // start even when it already holds data.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    protected void initViews(View rootView) {
        noGroupsLayout = rootView.findViewById(R.id.layout_no_groups);
        noGroupsText = (TextView) noGroupsLayout.findViewById(R.id.tv_no_groups);
        listView = (ListView) rootView.findViewById(R.id.lw_items);
        backView = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        TextView titleView = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        titleView.setText(getResources().getString(R.string.group_title));
        friendsTitleView = rootView.findViewById(R.id.friends_title);

        listView.setDivider(null);
        noGroupsText.setText(R.string.no_discussion);

    }

    private void registerListener() {
        backView.setOnClickListener(view -> finish());
        listView.setOnItemClickListener(this::onGroupItemClick);

    }

    private void onGroupItemClick(AdapterView<?> parent, View view, int position, long id) {
        Discussion discussion = (Discussion) parent.getItemAtPosition(position);
        // The session is entered with the discussion's org id before the chat screen opens.
        SessionBuilder builder = SessionBuilder.create(SessionType.Discussion, discussion).setOrgId(discussion.mOrgId);
        SessionManager.getInstance().enterSession(builder);
        Intent intent = ChatDetailActivity.getIntent(getActivity(), discussion.id);
        // Marks the chat intent with "return_back" set to true.
        intent.putExtra("return_back", true);
        startActivity(intent);
    }


    @Override
    public Loader<List<Discussion>> onCreateLoader(int id, Bundle args) {
        return new GroupLoader(getActivity());
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * The list is shown first and then cached, so a later onActivityCreated shows this same list
     * before its own reload.
     */
    public void updateGroups(Loader<List<Discussion>> loader, List<Discussion> data) {
        showGroups(data);
        DiscussionManager.getInstance().cacheDiscussions(data);

    }

    private void showGroups(List<Discussion> data) {
        // Replaces the whole content rather than merging with previous rows.
        groupAdapter.clear();
        groupAdapter.addAll(data);
        groupAdapter.notifyDataSetChanged();

        // An empty result hides the list and shows the no_discussion message instead.
        if (CollectionUtils.isEmpty(data)) {
            noGroupsLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noGroupsLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Back closes the screen through BaseFragment's finish and returns false.
        finish();
        return false;
    }
}

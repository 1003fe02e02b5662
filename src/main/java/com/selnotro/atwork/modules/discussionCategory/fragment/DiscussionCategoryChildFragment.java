/*
 * Shows discussion sessions under their categories in an expandable list whose model comes from a
 * retained CategoryDataFragment. Each onStart requests categories; success replaces the categories
 * list, pushes it to categoryAdapter, saves it in the background and reloads sessions, while
 * failure or error rebuilds categories from two database tables instead. Session loads run on the
 * thread-pool executor and apply their results on the main thread, and an empty result finishes
 * the activity. categoryAdapter is created in onViewCreated, so loadCategories and the public
 * setters need the view to exist first.
 */
package com.selnotro.atwork.modules.discussionCategory.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevan.threadpool.ThreadPoolHolder;
import com.velbevan.db.service.dao.DiscussionCategoryInfoDao;
import com.velbevan.db.service.dao.DiscussionCategoryRsDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussionCategory.listener.CategoryListCallback;
import com.selnotro.atwork.api.sdk.discussionCategory.responseJson.GetDiscussionCategoryResponse;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.discussionCategory.DiscussionCategoryInfo;
import com.selnotro.atwork.infrastructure.model.discussionCategory.DiscussionCategoryRS;
import com.selnotro.atwork.manager.DiscussionCategoryManager;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.article.SessionHelper;
import com.selnotro.atwork.modules.chat.article.ChatEventHelper;
import com.selnotro.atwork.modules.chat.article.ChatRefresher;
import com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.discussionCategory.adapter.DiscussionCategoryAdapter2;
import com.selnotro.atwork.modules.discussionCategory.model.ExpandableCategoryData;
import com.selnotro.atwork.support.BaseFragment;
import com.h6ah4i.android.widget.advrecyclerviewLib.c.m;
import com.h6ah4i.android.widget.advrecyclerviewLib.expandable.RecyclerViewExpandableItemManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;

/**
 * Shows discussion sessions grouped by category in an expandable list. Categories come from the
 * network, or from the local database when the request fails. Sessions reload whenever a
 * sessions-refresh local broadcast (ChatRefresher) arrives.
 */
public class DiscussionCategoryChildFragment extends BaseFragment implements RecyclerViewExpandableItemManager.b, RecyclerViewExpandableItemManager.a_2 {

    /**
     * The list handed to categoryAdapter; each non-empty session load clears and refills this same
     * instance.
     */
    private ArrayList<Session> sessions = new ArrayList<Session>();
    /**
     * Categories in display order, filled either from the network response or from the database
     * copy; both paths clear the list before refilling it.
     */
    private ArrayList<GetDiscussionCategoryResponse.DiscussionCategoryEntry> categories = new ArrayList<>();
    private RecyclerViewExpandableItemManager expandableManager;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.Adapter wrappedAdapter;
    private com.h6ah4i.android.widget.advrecyclerviewLib.e.a_2 swipeManager;
    private m dragManager;
    private DiscussionCategoryAdapter2 categoryAdapter;
    /**
     * One-shot flag: the first non-empty session load scrolls to the top and clears it, and
     * setShouldScrollToTop can set it again.
     */
    private boolean shouldScrollToTop = true;

    private int scrollPosition = 0;
    private int scrollOffset = 0;

    public void setShouldScrollToTop(boolean shouldScrollToTop) {
        this.shouldScrollToTop = shouldScrollToTop;
    }

    @Override
    protected void findViews(View rootView) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout must contain rv_session_list, which onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_discussion_category_child, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = getView().findViewById(R.id.rv_session_list);
        mRecyclerView.setFocusableInTouchMode(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(requireContext());
        // Restores the expand state stored under this same key by onSaveInstanceState; on a first
        // creation there is no bundle, and the manager receives null.
        Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable("RecyclerViewExpandableItemManager") : null;
        expandableManager = new RecyclerViewExpandableItemManager(eimSavedState);
        // listen expand/collapse event
        expandableManager.a((RecyclerViewExpandableItemManager.b) this);
        expandableManager.a((RecyclerViewExpandableItemManager.a_2) this);
        swipeManager = new com.h6ah4i.android.widget.advrecyclerviewLib.e.a_2();
        swipeManager.fq(true);
        swipeManager.setEnabled(true);
        dragManager = new m();
        // getCategoryData needs the retained fragment to be present already, so the adapter and
        // CategoryDataFragment share one model instance.
        categoryAdapter = new DiscussionCategoryAdapter2(getContext(), expandableManager, getCategoryData());
        categoryAdapter.setItemClickListener((v, isAccessoryVisible) -> openChatDetail(v, isAccessoryVisible));
        categoryAdapter.setSessionCallback(session -> this.onSessionClick(session));
        mAdapter = categoryAdapter;
        wrappedAdapter = expandableManager.a(categoryAdapter);       // wrap for expanding
        // The drag manager wraps the adapter that is already wrapped for expanding, so
        // wrappedAdapter ends up as the outermost layer; that layer is what the recycler view
        // receives and what onDestroyView releases.
        wrappedAdapter = dragManager.a(wrappedAdapter);
        final com.h6ah4i.android.widget.advrecyclerviewLib.b.c animator = new com.h6ah4i.android.widget.advrecyclerviewLib.b.e();
        animator.setSupportsChangeAnimations(false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(wrappedAdapter);  // requires *wrapped* adapter
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.setHasFixedSize(false);

        isLollipopOrLater();

        // The managers are attached only after the adapter, layout manager and animator are set,
        // and onDestroyView releases the same three managers.
        swipeManager.e(mRecyclerView);
        dragManager.e(mRecyclerView);
        expandableManager.e(mRecyclerView);
        // initData only registers the refresh receiver, and onDestroyView unregisters it, so each
        // created view holds exactly one registration.
        initData();
    }

    private void onSessionClick(Session session) {
        // SessionHelper receives refreshSessionList as its callback, so the session list is
        // refreshed through ChatEventHelper after a click is handled.
        SessionHelper.handleSessionClick(DiscussionCategoryChildFragment.this, session, DiscussionCategoryChildFragment::refreshSessionList);
    }

    /**
     * Declared with a kotlin.Unit return so that a method reference to it can serve as a callback
     * that expects a Unit result.
     */
    private static Unit refreshSessionList() {
        ChatEventHelper.refreshSessionList();
        return null;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Categories are fetched again on every start, so the list is rebuilt when the user
        // returns to this screen; onStart comes after onViewCreated, so categoryAdapter already
        // exists.
        loadCategories();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected boolean onBackPressed() {

        finish();
        return false;
    }



    private void initData() {
        registerBroadcast();
    }

    public void loadCategories() {
        DiscussionCategoryManager.Companion.getInstance().loadCategories(getContext(), new CategoryListCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // The fallback runs even when the fragment is detached, but the toast runs only
                // while the fragment is added, because getString needs an attached context.
                loadCategoriesFromDb();
                if (isAdded()) {
                    toast(getString(R.string.common));
                }
            }

            @Override
            public void onSuccess(List<GetDiscussionCategoryResponse.DiscussionCategoryEntry> t) {
                categories.clear();
                // categories was just cleared, so this call always receives 0.
                categoryAdapter.removeGroup(categories.size());
                // An empty response leaves categories empty, yet the adapter still receives the
                // empty list, the save stores nothing and sessions are still reloaded.
                if (!t.isEmpty()) {
                    categories.addAll(t);
                }
                categoryAdapter.applyCategories(categories);
                categoryAdapter.setGroups(categories);
                // The save runs in the background and does not delay the session reload that
                // follows.
                saveCategoriesToDb(categories);
                refreshSessions();
            }

            @Override
            public void onError(String errorCode) {
                // Like onFailure, this falls back to the database copy, but it shows no toast.
                loadCategoriesFromDb();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void saveCategoriesToDb(List<GetDiscussionCategoryResponse.DiscussionCategoryEntry> t) {
        // Each entry is copied into a DiscussionCategoryInfo, with the inherent flag stored as 1
        // or 0; loadCategoriesFromDb turns 1 back into true and any other value into false.
        ArrayList<DiscussionCategoryInfo> infos = new ArrayList<>();
        for (int i = 0; i < t.size(); i++) {
            DiscussionCategoryInfo info = new DiscussionCategoryInfo();
            info.setCategoryId(t.get(i).getCategoryId());
            info.setName(t.get(i).getName());
            info.setSort(t.get(i).getSort());
            info.setDiscussionIds(t.get(i).getDiscussionIds());
            if (t.get(i).isInherent()) {
                info.setInherent(1);
            } else {
                info.setInherent(0);
            }
            infos.add(info);
        }
        // infos is built on the calling thread before the task starts, so the background insert
        // works on its own list, and a later categories.clear() on the main thread cannot change
        // which rows are saved.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                DiscussionCategoryInfoDao.Companion.getInstance().hasTable();
                return DiscussionCategoryInfoDao.Companion.getInstance().insertInfoList(infos);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                onSaveResult(aBoolean);
            }

            protected void onSaveResult(Boolean aBoolean) {
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    @SuppressLint("StaticFieldLeak")
    private void loadCategoriesFromDb() {
        new AsyncTask<Void, Void, ArrayList<DiscussionCategoryInfo>>() {

            @Override
            protected ArrayList<DiscussionCategoryInfo> doInBackground(Void... voids) {
                return loadCategoriesInBackground();
            }

            protected ArrayList<DiscussionCategoryInfo> loadCategoriesInBackground() {
                // The discussion ids of each category are rebuilt from the relation table; for
                // example, a category with three relation rows gets a list of three ids, in query
                // order.
                ArrayList<DiscussionCategoryInfo> infos = DiscussionCategoryInfoDao.Companion.getInstance().queryAllInfos();
                for (int i = 0; i < infos.size(); i++) {
                    // Categories with a null id are skipped here and keep whatever discussion ids
                    // queryAllInfos returned.
                    if (infos.get(i).getCategoryId() != null) {
                        List<DiscussionCategoryRS> relations = DiscussionCategoryRsDao.Companion.getInstance().queryByCategory(Objects.requireNonNull(infos.get(i).getCategoryId()));
                        ArrayList<String> ids = new ArrayList<>();
                        for (int j = 0; j < relations.size(); j++) {
                            ids.add(relations.get(j).getDiscussionId());
                        }
                        infos.get(i).setDiscussionIds(ids);
                    }
                }
                return infos;
            }

            @Override
            protected void onPostExecute(ArrayList<DiscussionCategoryInfo> infos) {
                onDbCategoriesLoaded(infos);
            }

            protected void onDbCategoriesLoaded(ArrayList<DiscussionCategoryInfo> infos) {
                // An empty database result leaves the current categories and adapter unchanged,
                // and no session reload is started.
                if (!infos.isEmpty()) {
                    categories.clear();
                    // categories has just been cleared, so this call always receives 0.
                    categoryAdapter.removeGroup(categories.size());
                    for (int i = 0; i < infos.size(); i++) {
                        GetDiscussionCategoryResponse.DiscussionCategoryEntry entry = new GetDiscussionCategoryResponse.DiscussionCategoryEntry();
                        // Name, discussion ids and category id are copied only when they are
                        // non-empty or non-null; otherwise the entry keeps its own defaults.
                        if (!TextUtils.isEmpty(infos.get(i).getName())) {
                            entry.setName(infos.get(i).getName());
                        }
                        if (infos.get(i).getDiscussionIds() != null) {
                            entry.setDiscussionIds(infos.get(i).getDiscussionIds());
                        }
                        if (!TextUtils.isEmpty(infos.get(i).getCategoryId())) {
                            entry.setCategoryId(infos.get(i).getCategoryId());
                        }
                        if (infos.get(i).getInherent() == 1) {
                            entry.setInherent(true);
                        } else {
                            entry.setInherent(false);
                        }
                        categories.add(entry);
                    }
                    // The rebuilt categories go to the adapter, and the session reload then fills
                    // their children.
                    categoryAdapter.applyCategories(categories);
                    refreshSessions();
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the refresh-sessions action triggers a reload; the intent filter used at
            // registration already limits delivery to that action.
            if (ChatRefresher.ACTION_REFRESH_SESSIONS.equals(action)) {
                refreshSessions();
            }
        }};


    private void registerBroadcast(){
        // The receiver is registered on the LocalBroadcastManager of the application context, so
        // only in-process local broadcasts reach it, and it must be unregistered on that same
        // instance.
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(refreshReceiver, new IntentFilter(ChatRefresher.ACTION_REFRESH_SESSIONS));
    }

    private void unregisterBroadcast(){
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(refreshReceiver);
    }

    @SuppressLint("StaticFieldLeak")
    private void refreshSessions() {
        // getDiscussionSessions runs on the thread-pool executor; onPostExecute then applies the
        // result on the main thread, where the adapter is touched.
        new AsyncTask<Void, Void, List<Session>>() {

            @Override
            protected List<Session> doInBackground(Void... voids) {
                return loadSessions();
            }

            protected List<Session> loadSessions() {
                return SessionManager.getInstance().getDiscussionSessions();
            }

            @Override
            protected void onPostExecute(List<Session> sessions) {
                onSessionsLoaded(sessions);
            }

            protected void onSessionsLoaded(List<Session> t) {
                if (!t.isEmpty()) {
                    // Here categories is not cleared first, so this call receives the current
                    // count; with 5 categories it receives 5.
                    categoryAdapter.removeGroup(categories.size());
                    sessions.clear();
                    sessions.addAll(t);
                    // The adapter gets the refreshed sessions first and then the current
                    // categories, so the groups are rebuilt against the new session list.
                    categoryAdapter.setSessions(sessions);
                    categoryAdapter.applyCategories(categories);
                    // mRecyclerView is null after onDestroyView, so a load that finishes after the
                    // view is gone skips the scroll.
                    if (mRecyclerView != null && shouldScrollToTop) {
                        shouldScrollToTop = false;
                        mRecyclerView.scrollToPosition(0);
                    }
                } else {
                    // No discussion sessions at all closes the hosting activity, but only if the
                    // fragment is still attached.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // expandableManager is null after onDestroyView, so state saved after the view is gone
        // skips this; the key matches the one that onViewCreated reads back.
        if (expandableManager != null) {
            outState.putParcelable("RecyclerViewExpandableItemManager",
                    expandableManager.avR());
        }
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered first, so a broadcast cannot start a refresh while the view
        // is torn down.
        unregisterBroadcast();
        // Each manager is released and then set to null, so a second pass through this method
        // skips it.
        if (dragManager != null) {
            dragManager.release();
            dragManager = null;
        }

        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }

        if (expandableManager != null) {
            expandableManager.release();
            expandableManager = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            // The adapter is detached from the recycler view before the wrapped adapter chain is
            // released below.
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (wrappedAdapter != null) {
            com.h6ah4i.android.widget.advrecyclerviewLib.f.h.c(wrappedAdapter);
            wrappedAdapter = null;
        }
        mAdapter = null;
        mLayoutManager = null;
        super.onDestroyView();
    }

    @Override
    public void b(int groupPosition, boolean expand, Object userData) {
        // Only expansion adjusts the group padding; collapse events are ignored.
        if (expand) {
            setGroupPadding(groupPosition);
        }
    }

    @Override
    public void a(int groupPosition, boolean fromUser, Object payload) {

    }

    private void setGroupPadding(int groupPosition) {
        final int itemHeight = getActivity().getResources().getDimensionPixelSize(
                R.dimen.item_message_item_height);
        // 16 density-independent pixels converted to pixels and truncated: at density 3.0 the
        // padding is 48, and at 1.5 it is 24.
        final int padding = (int) (16 * getActivity().getResources().getDisplayMetrics().density);
        expandableManager
                .o(groupPosition, itemHeight, padding, padding);
    }
    private void openChatDetail(View v, boolean isAccessoryVisible) {
        // Gives the flat adapter position, or NO_POSITION when the view is not bound to a
        // position, for example while it is being removed.
        int position = mRecyclerView.getChildAdapterPosition(v);

        if (position == RecyclerView.NO_POSITION) return ;

        // The flat position is converted into a packed group and child position, which the two
        // calls below unpack.
        long expandablePosition = expandableManager.jg(position);
        final int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(
                expandablePosition);
        final int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(
                expandablePosition);
        // only child rows open a chat
        if (childPosition != RecyclerView.NO_POSITION) {
            ExpandableCategoryData.CategoryChild item = categoryAdapter.getChildData(groupPosition, childPosition);
            Intent intent = new Intent();
            Session session = item.getSession();
            intent.setClass(getActivity(), ChatDetailActivity.class);
            // The chat screen is opened with the session identifier, return_back set to true and
            // SESSION_LEGAL_CHECK set to false.
            intent.putExtra(ChatDetailFragment.KEY_IDENTIFIER, session.identifier);
            intent.putExtra("return_back", true);
            intent.putExtra("SESSION_LEGAL_CHECK", false);
            startActivity(intent);
        }
    }

    private boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public ExpandableCategoryData getCategoryData() {
        // Requires a CategoryDataFragment added under the tag "data provider" before this
        // fragment's view is created; if the tag is missing, this throws NullPointerException, and
        // if another fragment type holds the tag, it throws ClassCastException.
        Fragment retainFragment = getActivity().getSupportFragmentManager().findFragmentByTag("data provider");
        return ((CategoryDataFragment) retainFragment).getCategoryData();
    }

    public void setShowSessions(boolean showSessions){
        // Delegates to categoryAdapter, which exists only after onViewCreated, so calls before
        // that fail.
        categoryAdapter.setEditMode(showSessions);
    }

    public void setChildClickListener(DiscussionCategoryAdapter2.OnSyncListener listener) {
        // The listener is handed to uploadGroupChanges; this also needs onViewCreated to have run
        // first.
        categoryAdapter.uploadGroupChanges(listener);
    }
}

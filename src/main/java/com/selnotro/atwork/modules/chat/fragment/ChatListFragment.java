/*
 * Shows the login user's sessions in a ListView and opens the matching screen when one is tapped.
 * The list is refilled by loadSessions, which runs on every resume and on each local refresh
 * broadcast. loadSessions reads the sessions on a pool thread and posts the result to the main
 * thread. Only that posted step changes mSessions, and the adapter and the click listener both
 * read it.
 */
package com.selnotro.atwork.modules.chat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.DiscussionShieldSessionsActivity;
import com.selnotro.atwork.modules.chat.article.ChatRefresher;
import com.selnotro.atwork.modules.chat.component.SessionItemView;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.discussionCategory.DiscussionHelperSessions;
import com.selnotro.atwork.support.BaseFragment;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The sessions tab of the main screen: one SessionItemView per session, those on top first, then
 * the most recent. A tap opens the session's chat screen (the discussion helper's: its sessions by
 * category).
 */
public class ChatListFragment extends BaseFragment {

    private ListView mListView;

    /**
     * Replaced as a whole in one main-thread step of loadSessions, so the adapter never sees it
     * half filled.
     */
    private final List<Session> mSessions = new ArrayList<>();

    private final SessionAdapter mAdapter = new SessionAdapter();

    /**
     * Lives from initViews to onDestroyView, so refresh broadcasts reload the list only while the
     * view exists.
     */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadSessions();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_list, container, false);
    }

    @Override
    protected void findViews(View rootView) {
        mListView = rootView.findViewById(R.id.chat_list_sessions);
    }

    @Override
    protected void initViews(View rootView) {
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(rootView.findViewById(R.id.chat_list_empty));
        // position indexes mSessions directly because the adapter's count and rows come from that
        // same list. The helper session opens the category screen instead of a chat keyed by
        // identifier.
        mListView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(DiscussionHelperSessions.isHelper(mSessions.get(position)) ? DiscussionShieldSessionsActivity.getIntent(mActivity)
                        : ChatDetailActivity.getIntent(mActivity, mSessions.get(position).identifier)));
        // Pairs with the unregister in onDestroyView.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mRefreshReceiver, new IntentFilter(ChatRefresher.ACTION_REFRESH_SESSIONS));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each return to the screen, besides the reloads from broadcasts.
        loadSessions();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mRefreshReceiver);
    }

    /** Reads the sessions on the executor (the first time from the database), shows them on the main thread. */
    private void loadSessions() {
        Handler main = new Handler(Looper.getMainLooper());
        ThreadPoolHolder.getExecutor().execute(() -> {
            // Runs off the main thread; gather takes the manager's sessions and returns the list
            // to show.
            List<Session> sessions = DiscussionHelperSessions.gather(mActivity, SessionManager.getInstance().getSessions());
            main.post(() -> {
                // clear, addAll and notifyDataSetChanged run in one posted step, so getCount and
                // getView always match the list.
                mSessions.clear();
                mSessions.addAll(sessions);
                mAdapter.notifyDataSetChanged();
            });
        });
    }

    private class SessionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSessions.size();
        }

        @Override
        public Session getItem(int position) {
            return mSessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an id doesn't follow its session when the order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and rebound; only SessionItemViews are ever returned, so
            // the cast holds.
            SessionItemView itemView = null == convertView ? new SessionItemView(mActivity) : (SessionItemView) convertView;
            itemView.bindSession(getItem(position));
            // The divider shows under every row but the last; with 3 sessions, rows 0 and 1 show
            // it and row 2 doesn't.
            itemView.setLineVisible(position < getCount() - 1);
            return itemView;
        }
    }
}

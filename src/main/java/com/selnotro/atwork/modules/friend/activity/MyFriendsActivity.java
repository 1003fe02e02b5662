/*
 * Shows the login user's friends in a list and opens a friend's profile on tap. onCreate sets up
 * the title bar and list, then loadFriends asks the server for friend relations on the shared
 * executor and gives the users to the adapter on the main thread. A failed request leaves the list
 * empty.
 */
package com.selnotro.atwork.modules.friend.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.adapter.SimpleContactAdapter;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The login user's friends (the contacts tab's friends row), A-Z; a row opens the friend's profile.
 */
public class MyFriendsActivity extends AtworkBaseActivity {

    /**
     * Empty until loadFriends delivers the friends.
     */
    private SimpleContactAdapter mAdapter;

    public static Intent getIntent(Context context) {
        return new Intent(context, MyFriendsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.workplus_friends);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        ListView listView = findViewById(R.id.my_friends_list);
        mAdapter = new SimpleContactAdapter(this, false);
        listView.setAdapter(mAdapter);
        // The rows are the Users handed over by setItems, so the cast holds.
        listView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(PersonalInfoActivity.createIntent(this, (User) mAdapter.getItem(position))));
        loadFriends();
    }

    /**
     * The anonymous task keeps a reference to the activity until it ends; the lint warning about
     * this is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadFriends() {
        // Runs on the shared pool instead of AsyncTask's default serial executor.
        new AsyncTask<Void, Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Void... voids) {
                HttpResult result = UserApi.getInstance().queryRelations(MyFriendsActivity.this, UserApi.RELATION_FRIENDS);
                // A failed request turns into an empty list, so setItems always gets a list.
                return result.isRequestSuccess() ? UserApi.toUsers(result) : new ArrayList<>();
            }

            @Override
            protected void onPostExecute(List<User> friends) {
                // onPostExecute runs on the main thread, where the adapter may be updated.
                mAdapter.setItems(friends);
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }
}

/*
 * Fetches the login user's friends on a pool thread and replaces the stored friend relationships
 * with their ids. Then, on the main thread, it swaps the in-memory list and broadcasts
 * ACTION_REFRESH_NEW_FRIEND_APPLIES. getFriends hands out copies of that list, and clear empties
 * it.
 */
package com.selnotro.atwork.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.Relationship;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.velbevan.db.service.dao.RelationshipDao;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The login user's friends: fetched from the server, their ids kept as friend relationships.
 */
public class FriendManager {

    private static final FriendManager sInstance = new FriendManager();

    /**
     * Written only by onPostExecute and clear; readers get a copy through getFriends.
     */
    private final List<User> mFriends = new ArrayList<>();

    public static FriendManager getInstance() {
        return sInstance;
    }

    public List<User> getFriends() {
        // A new list each call, so a caller may add or remove entries without changing the kept
        // friends, though the User objects themselves are shared.
        return new ArrayList<>(mFriends);
    }

    /** Fetches the friends; the contacts tab hears of it through ACTION_REFRESH_NEW_FRIEND_APPLIES. */
    @SuppressLint("StaticFieldLeak")
    public void checkNewFriendApplies() {
        Context context = BaseApplication.baseContext;
        new AsyncTask<Void, Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Void... voids) {
                HttpResult result = UserApi.getInstance().queryRelations(context, UserApi.RELATION_FRIENDS);
                // A failed request leaves the stored relationships untouched, and the null tells
                // onPostExecute to keep the old list and broadcast nothing.
                if (!result.isRequestSuccess()) {
                    return null;
                }
                List<User> friends = UserApi.toUsers(result);
                // All stored friend relationships are deleted before the fetched ones are
                // inserted, so anyone the server no longer returns drops out; an empty fetched
                // list leaves none.
                RelationshipDao.getInstance().deleteByType(String.valueOf(Relationship.TYPE_FRIEND));
                List<Relationship> relationships = new ArrayList<>();
                for (User friend : friends) {
                    Relationship relationship = new Relationship();
                    relationship.mUserId = friend.mUserId;
                    relationship.mType = Relationship.TYPE_FRIEND;
                    relationships.add(relationship);
                }
                RelationshipDao.getInstance().insertRelationships(relationships);
                return friends;
            }

            @Override
            protected void onPostExecute(List<User> friends) {
                // Null comes only from a failed request; an empty but successful fetch still
                // clears the list and broadcasts.
                if (null == friends) {
                    return;
                }
                mFriends.clear();
                mFriends.addAll(friends);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_REFRESH_NEW_FRIEND_APPLIES"));
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    public void clear() {
        mFriends.clear();
    }
}

/*
 * Keeps one process-wide set of selected users, held in a Vector sorted by User's natural ordering
 * with no duplicates by equals. After each change made through this class, the userIdMap index
 * keyed by mUserId is rebuilt, and every change runs while holding the lock on the instance.
 * fetchUsers passes the selected ids to OnlineStatusManager to load their online status.
 */
package com.selnotro.atwork.modules.contact.selection;

import android.content.Context;

import com.selnotro.atwork.api.sdk.user.callback.OnlineListCallback;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.OnlineStatusManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SelectedUserCache {
    /**
     * Rebuilt in full from users after every add, remove or clear, so lookups by id match the
     * current selection.
     */
    public Map<String, User> userIdMap = new HashMap<>();
    public Vector<User> users = new Vector<>();

    private static SelectedUserCache instance = new SelectedUserCache();

    private SelectedUserCache() {

    }

    public static SelectedUserCache getInstance() {
        return instance;
    }

    public boolean containsKey(String identifier) {
        return userIdMap.containsKey(identifier);
    }

    public Vector<User> getUsers() {
        return users;
    }

    /**
     * Users are added one at a time after a contains check, so duplicates inside the input list
     * are also skipped; the index is rebuilt once at the end.
     */
    public void addUsers(List<User> users) {
        synchronized (this) {
            for(User user : users){
                if(!this.users.contains(user)){
                    this.users.add(user);
                }
            }

            rebuildIndex();
        }
    }

    public void addUser(User user) {
        synchronized (this) {
            if(!users.contains(user)){
                users.add(user);
                rebuildIndex();
            }
        }
    }

    public void removeUser(User user){
        synchronized (this){
            if(users.contains(user)){
                users.remove(user);
                rebuildIndex();
            }
        }
    }

    /**
     * Callers hold the instance lock. If two users share one mUserId, the later one in sorted
     * order is the one kept in the map.
     */
    private void rebuildIndex() {
        userIdMap.clear();
        Collections.sort(users);
        for (User user : users) {
            userIdMap.put(user.mUserId, user);
        }
    }

    public void clear() {
        synchronized (this) {
            users.clear();
            rebuildIndex();
        }
    }

    public void fetchUsers(Context context, OnlineListCallback callback) {
        // With no selected users the method returns without calling the callback.
        if(users.isEmpty()){
            return;
        }

        List<String> userIds = new ArrayList<>();
        for(User user : users){
            userIds.add(user.mUserId);
        }

        OnlineStatusManager.getInstance().loadOnlineStatusList(context, userIds, callback);
    }
}

/*
 * Keeps loaded users in a concurrent map keyed by mUserId behind one shared instance. Every method
 * checks for a null user or id first, because ConcurrentHashMap rejects null keys; those calls do
 * nothing, return null or return false.
 */
package com.velbevan.cache;

import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Users already loaded in this process, by user id.
 */
public class UserCache {

    private static final UserCache sInstance = new UserCache();

    private final ConcurrentHashMap<String, User> mUsers = new ConcurrentHashMap<>();

    public static UserCache getInstance() {
        return sInstance;
    }

    public void addUser(User user) {
        if (null != user && null != user.mUserId) {
            mUsers.put(user.mUserId, user);
        }
    }

    public User getUser(String userId) {
        return null == userId ? null : mUsers.get(userId);
    }

    public boolean containsKey(String userId) {
        return null != userId && mUsers.containsKey(userId);
    }

    /**
     * Removes by id alone, so whatever user is stored under that id is dropped, even if it is a
     * different object from the one passed.
     */
    public void removeUser(User user) {
        if (null != user && null != user.mUserId) {
            mUsers.remove(user.mUserId);
        }
    }

    public void clear() {
        mUsers.clear();
    }
}

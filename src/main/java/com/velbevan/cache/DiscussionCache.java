/*
 * Keeps loaded discussions in a concurrent map keyed by discussion id behind one shared instance.
 * Each method checks for a null discussion or id first, because ConcurrentHashMap rejects null
 * keys and values; such calls store nothing, remove nothing or return null.
 */
package com.velbevan.cache;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Discussions already loaded in this process, by id.
 */
public class DiscussionCache {

    private static final DiscussionCache sInstance = new DiscussionCache();

    private final ConcurrentHashMap<String, Discussion> mDiscussions = new ConcurrentHashMap<>();

    public static DiscussionCache getInstance() {
        return sInstance;
    }

    /**
     * A discussion whose id is null is not stored; a second add with the same id replaces the
     * first.
     */
    public void addDiscussion(Discussion discussion) {
        if (null != discussion && null != discussion.id) {
            mDiscussions.put(discussion.id, discussion);
        }
    }

    public Discussion getDiscussion(String discussionId) {
        return null == discussionId ? null : mDiscussions.get(discussionId);
    }

    public void removeById(String discussionId) {
        if (null != discussionId) {
            mDiscussions.remove(discussionId);
        }
    }
}

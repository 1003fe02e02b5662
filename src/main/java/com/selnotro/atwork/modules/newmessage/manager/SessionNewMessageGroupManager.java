package com.selnotro.atwork.modules.newmessage.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The new messages not yet looked at, as single messages and grouped by session; opening the mail
 * clears both.
 */
public class SessionNewMessageGroupManager {

    private static final SessionNewMessageGroupManager sInstance = new SessionNewMessageGroupManager();

    private final List<String> mNewMessages = new ArrayList<>();
    private final Map<String, List<String>> mNewMessageGroups = new LinkedHashMap<>();

    public static SessionNewMessageGroupManager getInstance() {
        return sInstance;
    }

    public synchronized void clearNewMessages() {
        mNewMessages.clear();
    }

    public synchronized void clearNewMessageGroups() {
        mNewMessageGroups.clear();
    }
}

package com.selnotro.atwork.manager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.modules.bing.manager.BingManager;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.velbevan.db.service.dao.BingDao;
import com.velbevan.db.service.dao.BingReplyDao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Collects bings and their replies to store, and writes them in one go on flush.
 */
public class ChatCacheManager {

    private static final ChatCacheManager sInstance = new ChatCacheManager();

    private final LinkedHashMap<String, BingRoom> mRooms = new LinkedHashMap<>();

    private final List<ChatPostMessage> mReplies = new ArrayList<>();

    public static ChatCacheManager getInstance() {
        return sInstance;
    }

    /** Keeps the bing (its post) and its replies, if any, until flush. */
    public synchronized void saveBingChats(BingRoom room, List<ChatPostMessage> replies) {
        mRooms.put(room.mBingId, room);
        if (null != replies) {
            mReplies.addAll(replies);
        }
    }

    /** Stores what was kept and forgets it; the bing screens reload when anything was stored. */
    public synchronized void flush() {
        boolean stored = !mRooms.isEmpty() || !mReplies.isEmpty();
        for (BingRoom room : mRooms.values()) {
            if (null != room.postMessage) {
                BingDao.getInstance().saveMessage(AtworkApplication.baseContext, room.postMessage);
            }
        }
        if (!mReplies.isEmpty()) {
            BingReplyDao.getInstance().saveMessages(new ArrayList<>(mReplies));
        }
        mRooms.clear();
        mReplies.clear();
        if (stored) {
            BingManager.notifyBingChanged();
        }
    }
}

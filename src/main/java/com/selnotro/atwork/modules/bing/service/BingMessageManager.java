/*
 * Fetches bing posts from the server in pages of 10, along with every page of replies for each
 * post, on the shared thread pool. Each post and each reply passing the cache filter goes into
 * BingMessageCache. The replies, notifies and undo events are grouped per bing id in a
 * BingFetchResult. saveFetchResult then stores each post with its replies and events, and flushes
 * the cache without updating the float notice. The caller's FetchCallback receives the result on
 * the UI thread.
 */
package com.selnotro.atwork.modules.bing.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.bing.BingApi;
import com.selnotro.atwork.api.sdk.message.model.MessageResult;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.BingNotifyMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.MapUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.ChatCacheManager;
import com.selnotro.atwork.manager.FloatWindowManager;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BingMessageManager {

    private static final Object sLock = new Object();
    private static BingMessageManager instance = null;

    public static BingMessageManager getInstance() {
        if (null == instance) {
            synchronized (sLock) {
                if (null == instance) {
                    instance = new BingMessageManager();
                }
            }
        }
        return instance;
    }

    /**
     * 本地气泡不足10条时拉取最近的气泡消息
     */
    @SuppressLint("StaticFieldLeak")
    public void loadRecentBingMessages() {
        // Does nothing when bing is disabled in AppConfig.
        Context context = AtworkApplication.baseContext;

        if (!AppConfig.BING_ENABLED) {
            return;
        }

        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                List<BingRoom> rooms = FloatWindowManager.getInstance().getBingRooms(context);
                int pageSize = 10;
                // A fetch is made only when fewer than 10 rooms are stored. For example, with 3
                // rooms it fetches posts before the third room's delivery time, and with 0 rooms
                // it fetches from the current time. With 10 or more rooms nothing is fetched.
                if (pageSize > rooms.size()) {
                    long deliveryTime = DateUtils.getCurrentTime();
                    if (rooms.size() > 0) {
                        BingRoom lastRoom = rooms.get(rooms.size() - 1);
                        deliveryTime = lastRoom.deliveryTime;
                    }
                    // The callback is a no-op because the fetch's side effects (saved chats, cache
                    // flush, UI refresh) are what matter here.
                    BingMessageManager.getInstance().fetchMessages(deliveryTime, result -> {
                        ;
                    });
                }

                return null;
            }
            }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    @SuppressLint("StaticFieldLeak")
    public void fetchMessages(long deliveryTime, FetchCallback callback) {
        // finalStartTime ends up equal to the domain's bing start time, and stays -1 when that is
        // -1. It is copied into an effectively final local so the anonymous AsyncTask can read it.
        long bingStartTime = DomainSettingsManager.getInstance().getBingStartTime();
        int pageSize = 10;
        long startTime = -1;
        long targetStartTime = bingStartTime;
        if (-1 != targetStartTime) {
            startTime = targetStartTime;
        }

        long finalStartTime = startTime;
        new AsyncTask<Void, Void, BingFetchResult>(){
            @Override
            protected BingFetchResult doInBackground(Void... arg0) {
                // Asks for up to pageSize posts between finalStartTime and deliveryTime. This runs
                // on the thread pool because BingApi calls are blocking.
                MessageResult result = BingApi.fetchBingPosts(AtworkApplication.baseContext,
                        finalStartTime, deliveryTime, pageSize);
                BingFetchResult bingFetchResult = new BingFetchResult();
                bingFetchResult.success = result.success;
                // When the request succeeds but totalCount is 0, the result keeps success true
                // with no posts, and nothing is saved.
                if (result.success && result.totalCount > 0) {
                    for (PostTypeMessage message : result.messages) {
                        if (message instanceof BingPostMessage) {
                            BingPostMessage bingPost = (BingPostMessage) message;


                            // 将气泡放入BingMessageCache
                            BingMessageCache.getInstance().addMessage(bingPost);

                            // Starts as a failure with no messages; fetchReplies sets success to
                            // true only once a page of replies loads.
                            MessageResult replyResult = new MessageResult();
                            replyResult.totalCount = 0;
                            replyResult.success = false;
                            // The sender's domain is preferred, falling back to the receiver's
                            // domain when it is empty.
                            String domain = bingPost.mFromDomain;
                            if (StringUtils.isEmpty(domain)) {
                                domain = bingPost.mToDomain;
                            }
                            fetchReplies(AtworkApplication.baseContext,
                                    replyResult,
                                    bingPost.mBingId,
                                    domain,
                                    finalStartTime);
                            // A failed reply fetch stops processing the remaining posts. Posts
                            // already added to the result are still saved below, but the failed
                            // post is left out of it.
                            if (!replyResult.success) {
                                break;
                            } else {
                                bingFetchResult.addPostResult(replyResult, bingPost, replyResult.messages);
                            }

                        }
                    }
                    // Saves only when the fetch succeeded and at least one post made it into
                    // bingPosts.
                    if (bingFetchResult.hasBingPosts()) {
                        saveFetchResult(bingFetchResult);
                    }
                }

                return bingFetchResult;
            }

            @Override
            protected void onPostExecute(BingFetchResult result) {
                // AsyncTask delivers onPostExecute on the main thread, so callbacks may touch the
                // UI.
                callback.onResult(result);
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    private void saveFetchResult(BingFetchResult fetchResult) {
        // Posts are iterated from a HashMap, so the save order across bing ids is not defined.
        for(BingPostMessage message : fetchResult.bingPosts.values()) {

            // 获取气泡的回复列表
            List<ChatPostMessage> replies = fetchResult.replies.get(message.mBingId);
            // 保存气泡及其回复
            ChatCacheManager.getInstance().saveBingChats(CollectionUtils.toBingRoom(message), replies);

            // Notify and undo events are saved to the float window store alongside the post,
            // without affecting the chat cache.
            List<BingNotifyMessage> notifies = fetchResult.notifies.get(message.mBingId);
            if (!CollectionUtils.isEmpty(notifies)) {
                for (BingNotifyMessage notify : notifies) {
                    FloatWindowManager.getInstance().saveNotify(notify, false);
                }
            }

            List<BingUndoEventMessage> undoEvents = fetchResult.undoEvents.get(message.mBingId);
            if (!CollectionUtils.isEmpty(undoEvents)) {
                for (BingUndoEventMessage undoEvent : undoEvents) {
                    FloatWindowManager.getInstance().saveUndoEvent(undoEvent);
                }
            }

            // Flushes the chat cache once per post, so each post and its replies are committed
            // before moving on to the next post.
            ChatCacheManager.getInstance().flush();
        }

        // 提交并清空气泡消息缓存
        BingMessageCache.getInstance().flushMessages(false);
    }

    /**
     * 分页获取气泡的全部回复
     */
    public void fetchReplies(@NonNull Context context, @NonNull MessageResult result,
                             @NonNull String bingId, @NonNull String toId, @NonNull long startTime) {
        // Each call loads one page of replies newer than startTime and appends it to the shared
        // result, so all pages add up in one MessageResult.
        MessageResult replyResult = BingApi.fetchBingReplies(context, bingId, toId, startTime);
        if (replyResult.success) {
            // success stays true after any page loads, but a later failed page sets it back to
            // false even though earlier pages' messages remain in result.
            result.success = true;
            result.messages.addAll(replyResult.messages);
            result.extras.putAll(replyResult.extras);
            // Replies passing the cache filter go into BingMessageCache page by page, before the
            // caller knows whether all pages succeeded.
            collectReplyMessages(replyResult);
            // A page is treated as full when totalCount is 100 or more. The next request then
            // starts from the delivery time of that page's last message. For example, totalCount
            // 100 triggers another fetch, while 40 ends the recursion.
            if (!isLastPage(replyResult)) {
                PostTypeMessage lastMessage = replyResult.messages.get(replyResult.messages.size() - 1);
                long deliveryTime = lastMessage.deliveryTime;
                fetchReplies(context, result, bingId, toId, deliveryTime);
            }
        } else {
            result.success = false;
        }
    }

    private void collectReplyMessages(MessageResult result) {
        for(PostTypeMessage message : result.messages) {
            if (message instanceof ChatPostMessage && message.isBingReplyType()) {
                BingMessageCache.getInstance().addMessage((ChatPostMessage) message);
            }
        }
    }

    public boolean isLastPage(MessageResult result) {
        // The page size used for replies is 100, separate from the 10 used for posts.
        int pageSize = 100;
        int totalCount = result.totalCount;
        return pageSize > totalCount;
    }

    /**
     * Accumulates one fetch, keyed by bing id. Each add method creates the list for an id on first
     * use, so a missing key means no items of that kind.
     */
    public static class BingFetchResult {
        public boolean success = false;
        public HashMap<String, BingPostMessage> bingPosts = new HashMap<>();
        public HashMap<String, List<ChatPostMessage>> replies = new HashMap<>();
        public HashMap<String, List<BingNotifyMessage>> notifies = new HashMap<>();
        public HashMap<String, List<BingUndoEventMessage>> undoEvents = new HashMap<>();

        public void addBingPost(BingPostMessage post) {
            bingPosts.put(post.mBingId, post);
        }

        public void addReply(String bingId, ChatPostMessage reply) {
            if (replies.get(bingId) == null) {
                replies.put(bingId, new ArrayList<>());
            }
            replies.get(bingId).add(reply);
        }

        public void addNotify(String bingId, BingNotifyMessage notify) {
            if (notifies.get(bingId) == null) {
                notifies.put(bingId, new ArrayList<>());
            }
            notifies.get(bingId).add(notify);
        }

        public void addUndoEvent(String bingId, BingUndoEventMessage event) {
            if (undoEvents.get(bingId) == null) {
                undoEvents.put(bingId, new ArrayList<>());
            }
            undoEvents.get(bingId).add(event);
        }

        /**
         * Requires both an overall success and at least one post; a successful but empty fetch
         * returns false.
         */
        public boolean hasBingPosts() {
            return success && !MapUtil.isEmpty(bingPosts);
        }

        /**
         * Registers the post even when it has no replies, then sorts each reply-page message by
         * type. Only ChatPostMessage of a bing-reply type counts as a reply. Any other
         * ChatPostMessage is dropped, as are types that match none of the branches.
         */
        public void addPostResult(MessageResult replyResult, BingPostMessage bingPost, List<PostTypeMessage> replies) {
            addBingPost(bingPost);
            for(PostTypeMessage message : replies) {
                if (message instanceof ChatPostMessage) {
                    if (message.isBingReplyType()) {
                        addReply(bingPost.mBingId, (ChatPostMessage) message);
                    }
                } else if (message instanceof BingNotifyMessage) {
                    addNotify(bingPost.mBingId, (BingNotifyMessage) message);
                } else if (message instanceof BingUndoEventMessage) {
                    addUndoEvent(bingPost.mBingId, (BingUndoEventMessage) message);
                }
            }
        }
    }

    /**
     * Receives the final BingFetchResult on the main thread, including on failure, when success is
     * false.
     */
    public interface FetchCallback {
        void onResult(BingFetchResult result);
    }
}

package com.selnotro.atwork.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.bing.BingApi;
import com.selnotro.atwork.api.sdk.message.model.MessageResult;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.net.model.UploadRequestBuilder;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.chat.BingConfirmChatMessage;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingItem;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatusMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.BingNotifyMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.manager.listener.ResultCallback;
import com.selnotro.atwork.manager.model.AvatarRequestBuilder;
import com.selnotro.atwork.modules.bing.fragment.BingDetailFragment;
import com.selnotro.atwork.modules.bing.manager.BingManager;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.modules.chat.sender.ChatMessageSender;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.velbevan.db.service.dao.BingDao;
import com.velbevan.db.service.dao.BingReplyDao;
import com.velbevan.db.service.dao.ReceiptDao;
import com.velbevan.threadpool.ThreadPoolHolder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The bing hub: the new-bing banner (shown by NewBingNoticeFloatPopService) and the titles it
 * shows.
 */
public class FloatWindowManager {

    /** The banner service's action that removes the banner. */
    public static final String ACTION_KILL_BING_FLOAT_VIEW = "action_kill_bing_float_view";

    private static final FloatWindowManager sInstance = new FloatWindowManager();

    public static FloatWindowManager getInstance() {
        return sInstance;
    }

    /** Closes the banner, if one is shown. */
    public void dismissFloatWindow() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent(ACTION_KILL_BING_FLOAT_VIEW));
    }

    /**
     * Looks the sender up and shows the request's title in its view: the name, or the name in the
     * title format. The view keeps its text until the name is known.
     */
    public void displayTitle(AvatarRequestBuilder request) {
        if (null == request.mNameView || null == request.mUserId) {
            return;
        }
        request.mNameView.setTag(request.mUserId);
        UserManager.getInstance().loadUser(AtworkApplication.baseContext, request.mUserId, request.mDomainId, new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                // the view may show someone else's message by now
                if (request.mUserId.equals(request.mNameView.getTag())) {
                    String name = user.getShowName();
                    request.mNameView.setText(null == request.mTitleFormat ? name : String.format(request.mTitleFormat, name));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
    }

    /** The banner service's action that shows a new bing (or reply) in the banner. */
    public static final String ACTION_SHOW_BING_FLOAT_VIEW = "action_show_bing_float_view";

    /** Shows the last new bing message in the banner (NewBingNoticeFloatPopService shows it). */
    public void saveLastMessage(ChatPostMessage message) {
        Intent intent = new Intent(ACTION_SHOW_BING_FLOAT_VIEW);
        intent.putExtra("data_bing", message);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    /** The stored bings, newest first, each with who confirmed it. */
    public List<BingRoom> getBingRooms(Context context) {
        List<BingRoom> rooms = new ArrayList<>();
        for (BingPostMessage post : BingDao.getInstance().queryAll()) {
            rooms.add(fillConfirmState(BingRoom.fromPostMessage(post)));
        }
        return rooms;
    }

    /** The stored bing bingId with who confirmed it, or null. */
    public BingRoom getBingRoom(Context context, String bingId) {
        BingPostMessage post = BingDao.getInstance().queryBing(bingId);
        return null == post ? null : fillConfirmState(BingRoom.fromPostMessage(post));
    }

    /** Loads the bing off the main thread and hands it (or null) to the callback on the main thread. */
    public void queryBingRoom(Context context, String bingId, ResultCallback<BingRoom> callback) {
        ThreadPoolHolder.getExecutor().execute(() -> {
            BingRoom room = getBingRoom(context, bingId);
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(room));
        });
    }

    /** Receivers who confirmed (their receipts) are read; the others are unconfirmed. */
    private BingRoom fillConfirmState(BingRoom room) {
        for (ReceiptMessage receipt : ReceiptDao.getInstance().queryReceipts(room.mBingId)) {
            room.readUserIds.add(receipt.receiveFrom);
        }
        if (null != room.mMemberList) {
            for (BingMember member : room.mMemberList) {
                if (!room.readUserIds.contains(member.mUserId)) {
                    room.unconfirmedUserIds.add(member.mUserId);
                }
            }
        }
        return room;
    }

    /** A receiver confirmed the bing: kept as the bing's receipt; refresh tells the bing screens. */
    public void saveNotify(BingNotifyMessage notify, boolean refresh) {
        ReceiptMessage receipt = new ReceiptMessage();
        receipt.msgId = notify.mBingId;
        receipt.receiveFrom = notify.mOperator;
        receipt.timestamp = notify.deliveryTime;
        ReceiptDao.getInstance().saveReceipt(receipt);
        if (refresh) {
            BingManager.notifyBingChanged();
        }
    }

    /** Replies recalled in a bing stay stored, marked recalled. */
    public void saveUndoEvent(BingUndoEventMessage undoEvent) {
        BingReplyDao.getInstance().saveUndoMessage(undoEvent);
    }

    /** The links among a new bing's items, as the post request carries them. */
    public JsonArray getHyperlinkJsonList(List<BingItem> items) {
        JsonArray links = new JsonArray();
        for (BingItem item : items) {
            if (item instanceof BingHyperlink) {
                BingHyperlink link = (BingHyperlink) item;
                JsonObject json = new JsonObject();
                json.addProperty("url", link.mUrl);
                json.addProperty("title", link.mTitle);
                json.addProperty("summary", link.mSummary);
                json.addProperty("cover_url", link.mCoverUrl);
                links.add(json);
            }
        }
        return links;
    }

    /** The uploaded attachments among a new bing's items, as the post request carries them. */
    public JsonArray getAttachmentJsonList(List<BingItem> items) {
        JsonArray attachments = new JsonArray();
        for (BingItem item : items) {
            if (item instanceof BingAttachment) {
                BingAttachment attachment = (BingAttachment) item;
                JsonObject json = new JsonObject();
                json.addProperty("media_id", attachment.mMediaId);
                json.addProperty("name", attachment.mName);
                json.addProperty("size", attachment.mFileSize);
                json.addProperty("file_type", attachment.mFileType);
                attachments.add(json);
            }
        }
        return attachments;
    }

    /**
     * Posts a new bing (a voice bing's recording is uploaded first); the callback hears the outcome
     * on the main thread.
     */
    public void postBing(Context context, com.selnotro.atwork.api.sdk.bing.requestJson.PostBingRequest request, ApiCallback callback) {
        com.selnotro.atwork.api.sdk.bing.requestJson.BingBodyRequest body = request.mBody;
        if (!request.mTextMode && null != body && null == body.mMediaId && null != body.mAudioPath) {
            String msgId = UUID.randomUUID().toString();
            MediaCenterNetManager.addUploadListener(new MediaCenterNetManager.UploadListener() {
                @Override
                public String getMsgId() {
                    return msgId;
                }

                @Override
                public MediaCenterNetManager.UploadType getUploadType() {
                    return MediaCenterNetManager.UploadType.VOICE;
                }

                @Override
                public void onUploadSuccess(String mediaId) {
                    MediaCenterNetManager.removeUploadListener(this);
                    body.mMediaId = mediaId;
                    postBing(context, request, callback);
                }

                @Override
                public void onUploadProgress(double progress) {
                }

                @Override
                public void onUploadFailed(int errorCode, String errorMsg, boolean isFailure) {
                    MediaCenterNetManager.removeUploadListener(this);
                    callback.onFailure(errorCode, errorMsg);
                }
            });
            MediaCenterNetManager.upload(context, UploadRequestBuilder.newBuilder()
                    .setUploadType(MediaCenterNetManager.COMMON_FILE_TYPE).setMsgId(msgId).setFilePath(body.mAudioPath).setCompress(false));
            return;
        }
        Context app = context.getApplicationContext();
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult result = BingApi.postBing(app, request.toJson());
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result.isRequestSuccess()) {
                    callback.onSuccess();
                } else if (null != result.resultResponse) {
                    callback.onFailure(result.resultResponse.status, result.resultResponse.message);
                } else {
                    callback.onFailure(result.statusCode, result.error);
                }
            });
        });
    }

    /** How many stored bings the login user has not confirmed yet (on the main thread). */
    public void countUnconfirmedBings(ResultCallback<Integer> callback) {
        Context context = AtworkApplication.baseContext;
        ThreadPoolHolder.getExecutor().execute(() -> {
            int count = 0;
            for (BingRoom room : getBingRooms(context)) {
                if (BingRoom.ConfirmStatus.NOT_CONFIRMED == room.getConfirmStatus(context)) {
                    count++;
                }
            }
            final int unconfirmed = count;
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(unconfirmed));
        });
    }

    /**
     * Confirms the bing for the login user on the server; the confirmation is kept as her receipt
     * and the bing screens refresh. The callback hears the outcome on the main thread.
     */
    public void requestConfirm(BingRoom room, ApiCallback callback) {
        Context context = AtworkApplication.baseContext;
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult result = BingApi.confirmBing(context, room.mBingId);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result.isRequestSuccess()) {
                    BingNotifyMessage notify = new BingNotifyMessage();
                    notify.mBingId = room.mBingId;
                    notify.mOperator = LoginUserInfo.getInstance().getLoginUserId(context);
                    notify.deliveryTime = System.currentTimeMillis();
                    saveNotify(notify, true);
                    room.unconfirmedUserIds.remove(notify.mOperator);
                    room.readUserIds.add(notify.mOperator);
                    BingDetailFragment.broadcastRefreshUi();
                    callback.onSuccess();
                } else {
                    callback.onFailure(errorCode(result), errorMessage(result));
                }
            });
        });
    }

    private static int errorCode(HttpResult result) {
        return null != result.resultResponse ? result.resultResponse.status : result.statusCode;
    }

    private static String errorMessage(HttpResult result) {
        return null != result.resultResponse ? result.resultResponse.message : result.error;
    }

    /** The star of a bing was set on the server, or why not. */
    public interface FavorCallback {
        void onSuccess();

        void onError(int errorCode, String errorMsg);
    }

    /** Stars (favorite) or un-stars the bing on the server; the stored bing keeps the star. */
    public void setFavorite(String bingId, String domainId, boolean favorite, FavorCallback callback) {
        Context context = AtworkApplication.baseContext;
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult result = BingApi.favorBing(context, bingId, favorite);
            if (result.isRequestSuccess()) {
                BingPostMessage post = BingDao.getInstance().queryBing(bingId);
                if (null != post) {
                    post.mFavorite = favorite;
                    BingDao.getInstance().saveMessage(context, post);
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result.isRequestSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError(errorCode(result), errorMessage(result));
                }
            });
        });
    }

    /** Keeps the bing's replies (confirmation rows are no replies and are not kept). */
    public void saveBingReplies(Context context, BingRoom room, List<ChatPostMessage> replies) {
        List<ChatPostMessage> kept = new ArrayList<>();
        for (ChatPostMessage reply : replies) {
            if (!(reply instanceof BingConfirmChatMessage) && room.mBingId.equals(reply.to)) {
                kept.add(reply);
            }
        }
        BingReplyDao.getInstance().saveMessages(kept);
    }

    /** The bing in the cached list no longer shows its new-reply flag. */
    public void clearBingFlag(String bingId) {
        List<BingRoom> rooms = BingManager.getCachedRooms();
        if (null != rooms) {
            for (BingRoom room : rooms) {
                if (bingId.equals(room.mBingId)) {
                    room.flagged = false;
                }
            }
        }
    }

    /**
     * Sends a reply in a bing, or recalls one (a BingUndoEventMessage). A reply ends Sended or
     * Not_Send and the detail screen refreshes; a recall, once the server took it, removes the
     * reply from the screen and keeps it marked recalled. Either way the screen hears that the
     * recall request is done.
     */
    public void submitMessage(PostTypeMessage message) {
        Context context = AtworkApplication.baseContext;
        if (message instanceof BingUndoEventMessage) {
            BingUndoEventMessage undo = (BingUndoEventMessage) message;
            ThreadPoolHolder.getExecutor().execute(() -> {
                HttpResult result = BingApi.undoReply(context, undo.mBingId, undo.mEnvIds.get(0));
                if (result.isRequestSuccess()) {
                    BingReplyDao.getInstance().saveUndoMessage(undo);
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (result.isRequestSuccess()) {
                        BingDetailFragment.broadcastUndoReply(new ArrayList<>(undo.mEnvIds));
                    } else {
                        ErrorHandleUtil.handleError(errorCode(result), errorMessage(result));
                    }
                    BingDetailFragment.broadcastUndoSuccess();
                });
            });
            return;
        }
        ChatPostMessage reply = (ChatPostMessage) message;
        reply.chatStatus = ChatStatus.Sending;
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult result = BingApi.sendReply(context, reply.to,
                    ChatMessageSender.toJson(reply));
            boolean sent = result.isRequestSuccess();
            reply.chatStatus = sent ? ChatStatus.Sended : ChatStatus.Not_Send;
            if (!sent && reply instanceof FileStatusMessage) {
                ((FileStatusMessage) reply).setFileStatus(FileStatus.SEND_FAIL);
            }
            BingReplyDao.getInstance().saveMessage(context, reply);
            new Handler(Looper.getMainLooper()).post(() -> {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(sent ? "ACTION_REFRESH_BING_REPLY_LIGHTLY" : "ACTION_SEND_REPLY_FAILED"));
                BingManager.notifyBingChanged();
            });
        });
    }

    /**
     * The bing's replies and confirmations, oldest first: from the server, or the stored ones when
     * it can't be reached. Recalled replies are left out. The callback runs on the main thread.
     */
    public void queryReplies(Context context, String bingId, ResultCallback<List<ChatPostMessage>> callback) {
        Context app = context.getApplicationContext();
        ThreadPoolHolder.getExecutor().execute(() -> {
            List<ChatPostMessage> replies = new ArrayList<>();
            MessageResult page = BingApi.fetchBingReplies(app, bingId, null, -1);
            Set<String> recalled = new HashSet<>();
            if (page.success) {
                for (PostTypeMessage item : page.messages) {
                    if (item instanceof BingUndoEventMessage) {
                        recalled.addAll(((BingUndoEventMessage) item).mEnvIds);
                    } else if (item instanceof BingNotifyMessage) {
                        replies.add(BingConfirmChatMessage.fromNotify((BingNotifyMessage) item));
                    } else if (item instanceof ChatPostMessage) {
                        replies.add((ChatPostMessage) item);
                    }
                }
            } else {
                replies.addAll(BingReplyDao.getInstance().queryMessages(app, bingId));
            }
            Iterator<ChatPostMessage> it = replies.iterator();
            while (it.hasNext()) {
                ChatPostMessage reply = it.next();
                if (reply.isUndo() || recalled.contains(reply.deliveryId)) {
                    it.remove();
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(replies));
        });
    }
}

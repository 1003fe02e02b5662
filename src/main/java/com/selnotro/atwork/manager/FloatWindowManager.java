package com.selnotro.atwork.manager;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.model.AvatarRequestBuilder;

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
    public void saveLastMessage(com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage message) {
        Intent intent = new Intent(ACTION_SHOW_BING_FLOAT_VIEW);
        intent.putExtra("data_bing", message);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    /** The stored bings, newest first, each with who confirmed it. */
    public java.util.List<com.selnotro.atwork.modules.bing.model.BingRoom> getBingRooms(android.content.Context context) {
        java.util.List<com.selnotro.atwork.modules.bing.model.BingRoom> rooms = new java.util.ArrayList<>();
        for (com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage post : com.velbevan.db.service.dao.BingDao.getInstance().queryAll()) {
            rooms.add(fillConfirmState(com.selnotro.atwork.modules.bing.model.BingRoom.fromPostMessage(post)));
        }
        return rooms;
    }

    /** The stored bing bingId with who confirmed it, or null. */
    public com.selnotro.atwork.modules.bing.model.BingRoom getBingRoom(android.content.Context context, String bingId) {
        com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage post = com.velbevan.db.service.dao.BingDao.getInstance().queryBing(bingId);
        return null == post ? null : fillConfirmState(com.selnotro.atwork.modules.bing.model.BingRoom.fromPostMessage(post));
    }

    /** Loads the bing off the main thread and hands it (or null) to the callback on the main thread. */
    public void queryBingRoom(android.content.Context context, String bingId, com.selnotro.atwork.manager.listener.ResultCallback<com.selnotro.atwork.modules.bing.model.BingRoom> callback) {
        com.velbevan.threadpool.ThreadPoolHolder.getExecutor().execute(() -> {
            com.selnotro.atwork.modules.bing.model.BingRoom room = getBingRoom(context, bingId);
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onSuccess(room));
        });
    }

    /** Receivers who confirmed (their receipts) are read; the others are unconfirmed. */
    private com.selnotro.atwork.modules.bing.model.BingRoom fillConfirmState(com.selnotro.atwork.modules.bing.model.BingRoom room) {
        for (com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage receipt : com.velbevan.db.service.dao.ReceiptDao.getInstance().queryReceipts(room.mBingId)) {
            room.readUserIds.add(receipt.receiveFrom);
        }
        if (null != room.mMemberList) {
            for (com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember member : room.mMemberList) {
                if (!room.readUserIds.contains(member.mUserId)) {
                    room.unconfirmedUserIds.add(member.mUserId);
                }
            }
        }
        return room;
    }

    /** A receiver confirmed the bing: kept as the bing's receipt; refresh tells the bing screens. */
    public void saveNotify(com.selnotro.atwork.infrastructure.newmessage.post.notify.BingNotifyMessage notify, boolean refresh) {
        com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage receipt = new com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage();
        receipt.msgId = notify.mBingId;
        receipt.receiveFrom = notify.mOperator;
        receipt.timestamp = notify.deliveryTime;
        com.velbevan.db.service.dao.ReceiptDao.getInstance().saveReceipt(receipt);
        if (refresh) {
            com.selnotro.atwork.modules.bing.manager.BingManager.notifyBingChanged();
        }
    }

    /** Replies recalled in a bing stay stored, marked recalled. */
    public void saveUndoEvent(com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage undoEvent) {
        com.velbevan.db.service.dao.BingReplyDao.getInstance().saveUndoMessage(undoEvent);
    }

    /** The links among a new bing's items, as the post request carries them. */
    public com.google.gson.JsonArray getHyperlinkJsonList(java.util.List<com.selnotro.atwork.infrastructure.newmessage.post.bing.BingItem> items) {
        com.google.gson.JsonArray links = new com.google.gson.JsonArray();
        for (com.selnotro.atwork.infrastructure.newmessage.post.bing.BingItem item : items) {
            if (item instanceof com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink) {
                com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink link = (com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink) item;
                com.google.gson.JsonObject json = new com.google.gson.JsonObject();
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
    public com.google.gson.JsonArray getAttachmentJsonList(java.util.List<com.selnotro.atwork.infrastructure.newmessage.post.bing.BingItem> items) {
        com.google.gson.JsonArray attachments = new com.google.gson.JsonArray();
        for (com.selnotro.atwork.infrastructure.newmessage.post.bing.BingItem item : items) {
            if (item instanceof com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment) {
                com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment attachment = (com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment) item;
                com.google.gson.JsonObject json = new com.google.gson.JsonObject();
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
    public void postBing(android.content.Context context, com.selnotro.atwork.api.sdk.bing.requestJson.PostBingRequest request, com.selnotro.atwork.api.sdk.ApiCallback callback) {
        com.selnotro.atwork.api.sdk.bing.requestJson.BingBodyRequest body = request.mBody;
        if (!request.mTextMode && null != body && null == body.mMediaId && null != body.mAudioPath) {
            String msgId = java.util.UUID.randomUUID().toString();
            com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager.addUploadListener(new com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager.UploadListener() {
                @Override
                public String getMsgId() {
                    return msgId;
                }

                @Override
                public com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager.UploadType getUploadType() {
                    return com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager.UploadType.VOICE;
                }

                @Override
                public void onUploadSuccess(String mediaId) {
                    com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager.removeUploadListener(this);
                    body.mMediaId = mediaId;
                    postBing(context, request, callback);
                }

                @Override
                public void onUploadProgress(double progress) {
                }

                @Override
                public void onUploadFailed(int errorCode, String errorMsg, boolean isFailure) {
                    com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager.removeUploadListener(this);
                    callback.onFailure(errorCode, errorMsg);
                }
            });
            com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager.upload(context, com.selnotro.atwork.api.sdk.net.model.UploadRequestBuilder.newBuilder()
                    .setUploadType(com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager.COMMON_FILE_TYPE).setMsgId(msgId).setFilePath(body.mAudioPath).setCompress(false));
            return;
        }
        android.content.Context app = context.getApplicationContext();
        com.velbevan.threadpool.ThreadPoolHolder.getExecutor().execute(() -> {
            com.selnotro.atwork.api.sdk.net.HttpResult result = com.selnotro.atwork.api.sdk.bing.BingApi.postBing(app, request.toJson());
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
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
    public void countUnconfirmedBings(com.selnotro.atwork.manager.listener.ResultCallback<Integer> callback) {
        android.content.Context context = AtworkApplication.baseContext;
        com.velbevan.threadpool.ThreadPoolHolder.getExecutor().execute(() -> {
            int count = 0;
            for (com.selnotro.atwork.modules.bing.model.BingRoom room : getBingRooms(context)) {
                if (com.selnotro.atwork.modules.bing.model.BingRoom.ConfirmStatus.NOT_CONFIRMED == room.getConfirmStatus(context)) {
                    count++;
                }
            }
            final int unconfirmed = count;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onSuccess(unconfirmed));
        });
    }

    /**
     * Confirms the bing for the login user on the server; the confirmation is kept as her receipt
     * and the bing screens refresh. The callback hears the outcome on the main thread.
     */
    public void requestConfirm(com.selnotro.atwork.modules.bing.model.BingRoom room, com.selnotro.atwork.api.sdk.ApiCallback callback) {
        android.content.Context context = AtworkApplication.baseContext;
        com.velbevan.threadpool.ThreadPoolHolder.getExecutor().execute(() -> {
            com.selnotro.atwork.api.sdk.net.HttpResult result = com.selnotro.atwork.api.sdk.bing.BingApi.confirmBing(context, room.mBingId);
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                if (result.isRequestSuccess()) {
                    com.selnotro.atwork.infrastructure.newmessage.post.notify.BingNotifyMessage notify = new com.selnotro.atwork.infrastructure.newmessage.post.notify.BingNotifyMessage();
                    notify.mBingId = room.mBingId;
                    notify.mOperator = com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserId(context);
                    notify.deliveryTime = System.currentTimeMillis();
                    saveNotify(notify, true);
                    room.unconfirmedUserIds.remove(notify.mOperator);
                    room.readUserIds.add(notify.mOperator);
                    com.selnotro.atwork.modules.bing.fragment.BingDetailFragment.broadcastRefreshUi();
                    callback.onSuccess();
                } else {
                    callback.onFailure(errorCode(result), errorMessage(result));
                }
            });
        });
    }

    private static int errorCode(com.selnotro.atwork.api.sdk.net.HttpResult result) {
        return null != result.resultResponse ? result.resultResponse.status : result.statusCode;
    }

    private static String errorMessage(com.selnotro.atwork.api.sdk.net.HttpResult result) {
        return null != result.resultResponse ? result.resultResponse.message : result.error;
    }

    /** The star of a bing was set on the server, or why not. */
    public interface FavorCallback {
        void onSuccess();

        void onError(int errorCode, String errorMsg);
    }

    /** Stars (favorite) or un-stars the bing on the server; the stored bing keeps the star. */
    public void setFavorite(String bingId, String domainId, boolean favorite, FavorCallback callback) {
        android.content.Context context = AtworkApplication.baseContext;
        com.velbevan.threadpool.ThreadPoolHolder.getExecutor().execute(() -> {
            com.selnotro.atwork.api.sdk.net.HttpResult result = com.selnotro.atwork.api.sdk.bing.BingApi.favorBing(context, bingId, favorite);
            if (result.isRequestSuccess()) {
                com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage post = com.velbevan.db.service.dao.BingDao.getInstance().queryBing(bingId);
                if (null != post) {
                    post.mFavorite = favorite;
                    com.velbevan.db.service.dao.BingDao.getInstance().saveMessage(context, post);
                }
            }
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                if (result.isRequestSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError(errorCode(result), errorMessage(result));
                }
            });
        });
    }

    /** Keeps the bing's replies (confirmation rows are no replies and are not kept). */
    public void saveBingReplies(android.content.Context context, com.selnotro.atwork.modules.bing.model.BingRoom room, java.util.List<com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage> replies) {
        java.util.List<com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage> kept = new java.util.ArrayList<>();
        for (com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage reply : replies) {
            if (!(reply instanceof com.selnotro.atwork.infrastructure.model.chat.BingConfirmChatMessage) && room.mBingId.equals(reply.to)) {
                kept.add(reply);
            }
        }
        com.velbevan.db.service.dao.BingReplyDao.getInstance().saveMessages(kept);
    }

    /** The bing in the cached list no longer shows its new-reply flag. */
    public void clearBingFlag(String bingId) {
        java.util.List<com.selnotro.atwork.modules.bing.model.BingRoom> rooms = com.selnotro.atwork.modules.bing.manager.BingManager.getCachedRooms();
        if (null != rooms) {
            for (com.selnotro.atwork.modules.bing.model.BingRoom room : rooms) {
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
    public void submitMessage(com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage message) {
        android.content.Context context = AtworkApplication.baseContext;
        if (message instanceof com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage) {
            com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage undo = (com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage) message;
            com.velbevan.threadpool.ThreadPoolHolder.getExecutor().execute(() -> {
                com.selnotro.atwork.api.sdk.net.HttpResult result = com.selnotro.atwork.api.sdk.bing.BingApi.undoReply(context, undo.mBingId, undo.mEnvIds.get(0));
                if (result.isRequestSuccess()) {
                    com.velbevan.db.service.dao.BingReplyDao.getInstance().saveUndoMessage(undo);
                }
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                    if (result.isRequestSuccess()) {
                        com.selnotro.atwork.modules.bing.fragment.BingDetailFragment.broadcastUndoReply(new java.util.ArrayList<>(undo.mEnvIds));
                    } else {
                        com.selnotro.atwork.utils.ErrorHandleUtil.handleError(errorCode(result), errorMessage(result));
                    }
                    com.selnotro.atwork.modules.bing.fragment.BingDetailFragment.broadcastUndoSuccess();
                });
            });
            return;
        }
        com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage reply = (com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage) message;
        reply.chatStatus = com.selnotro.atwork.infrastructure.newmessage.ChatStatus.Sending;
        com.velbevan.threadpool.ThreadPoolHolder.getExecutor().execute(() -> {
            com.selnotro.atwork.api.sdk.net.HttpResult result = com.selnotro.atwork.api.sdk.bing.BingApi.sendReply(context, reply.to,
                    com.selnotro.atwork.modules.chat.sender.ChatMessageSender.toJson(reply));
            boolean sent = result.isRequestSuccess();
            reply.chatStatus = sent ? com.selnotro.atwork.infrastructure.newmessage.ChatStatus.Sended : com.selnotro.atwork.infrastructure.newmessage.ChatStatus.Not_Send;
            if (!sent && reply instanceof com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatusMessage) {
                ((com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatusMessage) reply).setFileStatus(com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus.SEND_FAIL);
            }
            com.velbevan.db.service.dao.BingReplyDao.getInstance().saveMessage(context, reply);
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(sent ? "ACTION_REFRESH_BING_REPLY_LIGHTLY" : "ACTION_SEND_REPLY_FAILED"));
                com.selnotro.atwork.modules.bing.manager.BingManager.notifyBingChanged();
            });
        });
    }

    /**
     * The bing's replies and confirmations, oldest first: from the server, or the stored ones when
     * it can't be reached. Recalled replies are left out. The callback runs on the main thread.
     */
    public void queryReplies(android.content.Context context, String bingId, com.selnotro.atwork.manager.listener.ResultCallback<java.util.List<com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage>> callback) {
        android.content.Context app = context.getApplicationContext();
        com.velbevan.threadpool.ThreadPoolHolder.getExecutor().execute(() -> {
            java.util.List<com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage> replies = new java.util.ArrayList<>();
            com.selnotro.atwork.api.sdk.message.model.MessageResult page = com.selnotro.atwork.api.sdk.bing.BingApi.fetchBingReplies(app, bingId, null, -1);
            java.util.Set<String> recalled = new java.util.HashSet<>();
            if (page.success) {
                for (com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage item : page.messages) {
                    if (item instanceof com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage) {
                        recalled.addAll(((com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage) item).mEnvIds);
                    } else if (item instanceof com.selnotro.atwork.infrastructure.newmessage.post.notify.BingNotifyMessage) {
                        replies.add(com.selnotro.atwork.infrastructure.model.chat.BingConfirmChatMessage.fromNotify((com.selnotro.atwork.infrastructure.newmessage.post.notify.BingNotifyMessage) item));
                    } else if (item instanceof com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage) {
                        replies.add((com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage) item);
                    }
                }
            } else {
                replies.addAll(com.velbevan.db.service.dao.BingReplyDao.getInstance().queryMessages(app, bingId));
            }
            java.util.Iterator<com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage> it = replies.iterator();
            while (it.hasNext()) {
                com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage reply = it.next();
                if (reply.isUndo() || recalled.contains(reply.deliveryId)) {
                    it.remove();
                }
            }
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onSuccess(replies));
        });
    }
}

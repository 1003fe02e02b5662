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
}

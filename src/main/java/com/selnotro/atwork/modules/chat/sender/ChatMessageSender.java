package com.selnotro.atwork.modules.chat.sender;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.google.gson.JsonObject;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ServeEventChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.chat.article.ChatRefresher;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.wallet.util.RedEnvelopeHelper;
import com.velbevan.cache.MessageCache;
import com.velbevan.db.service.dao.BaseMessageDao;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * Sends a message: stores it as sending, shows it in its session, posts it to the server and
 * stores the outcome (sent, or not sent for a resend).
 */
public class ChatMessageSender {

    /** Fills the envelope of a new message from the login user to the session's other party. */
    public static <T extends ChatPostMessage> T prepare(T message, Session session) {
        message.deliveryId = UUID.randomUUID().toString();
        message.deliveryTime = System.currentTimeMillis();
        message.from = LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext);
        message.to = session.identifier;
        message.mToName = session.name;
        message.mOrgId = session.orgId;
        message.mToType = SessionType.Discussion == session.type ? ParticipantType.Discussion
                : SessionType.Service == session.type ? ParticipantType.App : ParticipantType.User;
        return message;
    }

    public static TextChatMessage newTextMessage(Session session, String text) {
        TextChatMessage message = prepare(new TextChatMessage(), session);
        message.text = text;
        return message;
    }

    public static void sendMessage(ChatPostMessage message) {
        message.chatStatus = ChatStatus.Sending;
        BaseMessageDao.getInstance().saveMessages(Collections.singletonList(message));
        MessageCache.getInstance().addMessage(message.to, message);
        SessionManager.getInstance().updateWithMessage(message);
        ChatRefresher.refresh();
        ThreadPoolHolder.getExecutor().execute(() -> {
            HttpResult result = MessageApi.sendMessage(AtworkApplication.baseContext, toJson(message));
            message.chatStatus = result.isRequestSuccess() ? ChatStatus.Sended : ChatStatus.Not_Send;
            BaseMessageDao.getInstance().updateMessage(message);
            SessionManager.getInstance().updateSendStatus(message);
            ChatRefresher.refresh();
            if (message instanceof RedEnvelopeChatMessage && ChatStatus.Sended == message.chatStatus) {
                Intent sent = new Intent(RedEnvelopeHelper.ACTION_RED_ENVELOPE_SEND_SUCCESSFULLY);
                sent.putStringArrayListExtra(RedEnvelopeHelper.DATA_MSG_IDS, new ArrayList<>(Collections.singletonList(message.deliveryId)));
                LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(sent);
            }
        });
    }

    /** The message as the server takes it: envelope, kind and body. */
    public static JsonObject toJson(ChatPostMessage message) {
        JsonObject json = new JsonObject();
        json.addProperty("id", message.deliveryId);
        json.addProperty("to", message.to);
        json.addProperty("to_type", message.mToType.name().toUpperCase());
        json.addProperty("org_id", message.mOrgId);
        JsonObject body = new JsonObject();
        if (null != message.source) {
            body.addProperty("source", message.source);
        }
        if (message.isBurn()) {
            JsonObject burn = new JsonObject();
            burn.addProperty("duration", message.mBurnInfo.mDuration);
            body.add("burn_info", burn);
        }
        if (message instanceof TextChatMessage) {
            json.addProperty("type", "TEXT");
            body.addProperty("content", ((TextChatMessage) message).text);
            // the users it mentions (@) hear of it on their side
            body.add("at_users", new com.google.gson.Gson().toJsonTree(((TextChatMessage) message).mAtUserIds));
            body.addProperty("at_all", ((TextChatMessage) message).mAtAll);
        } else if (message instanceof com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage) {
            com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage share = (com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage) message;
            json.addProperty("type", "SHARE");
            body.addProperty("share_type", share.mShareType.name());
            body.add("article", new com.google.gson.Gson().toJsonTree(share.mArticleItem));
        } else if (message instanceof ServeEventChatMessage) {
            json.addProperty("type", ServeEventChatMessage.TYPE);
            body.addProperty("event_value", ((ServeEventChatMessage) message).mEventValue);
        } else if (message instanceof RedEnvelopeChatMessage) {
            RedEnvelopeChatMessage envelope = (RedEnvelopeChatMessage) message;
            json.addProperty("type", RedEnvelopeChatMessage.TYPE);
            body.addProperty("transaction_id", envelope.mTransactionId);
            body.addProperty("remark", envelope.mRemark);
            body.addProperty("rule", envelope.mRedEnvelopeRule.name());
            body.addProperty("amount", envelope.mAmount);
            body.addProperty("count", envelope.mCount);
        }
        if (message instanceof com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage) {
            com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage image = (com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage) message;
            json.addProperty("type", "IMAGE");
            body.addProperty("media_id", image.mediaId);
            body.addProperty("full_media_id", image.fullImgMediaId);
            body.addProperty("is_gif", image.isGif);
            body.addProperty("width", image.info.width);
            body.addProperty("height", image.info.height);
            body.addProperty("size", image.info.size);
        }
        if (message instanceof FileTransferChatMessage) {
            FileTransferChatMessage file = (FileTransferChatMessage) message;
            json.addProperty("type", "FILE");
            body.addProperty("name", file.name);
            body.addProperty("size", file.size);
            body.addProperty("media_id", file.mediaId);
            body.addProperty("file_type", file.fileType.getString());
        } else if (message instanceof VoiceChatMessage) {
            json.addProperty("type", "VOICE");
            body.addProperty("media_id", ((VoiceChatMessage) message).mediaId);
            body.addProperty("duration", ((VoiceChatMessage) message).duration);
        } else if (message instanceof com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage) {
            com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage video = (com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage) message;
            json.addProperty("type", com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage.TYPE);
            body.addProperty("media_id", video.mediaId);
            body.addProperty("size", video.size);
            if (null != video.thumbnails) {
                body.addProperty("thumbnail", android.util.Base64.encodeToString(video.thumbnails, android.util.Base64.NO_WRAP));
            }
        }
        json.add("body", body);
        return json;
    }

    /** An image message of the picture at path: a compressed copy is sent, and the original too when fullMode. */
    public static com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage newImageMessage(Session session, String path, boolean fullMode) {
        com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage message = prepare(new com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage(), session);
        message.filePath = com.selnotro.atwork.infrastructure.utils.FileSaveUtil.compressImage(AtworkApplication.baseContext, path);
        message.isGif = path.toLowerCase().endsWith(".gif");
        com.selnotro.atwork.infrastructure.utils.BitmapUtil.ImageFileInfo info = com.selnotro.atwork.infrastructure.utils.BitmapUtil.getImageFileInfo(path);
        message.info.width = info.width;
        message.info.height = info.height;
        message.info.size = info.size;
        if (fullMode) {
            message.fullImgPath = path;
        }
        return message;
    }

    /**
     * Uploads the image (then the original, when it goes along) and sends the message with their
     * media ids; when an upload fails nothing is sent and a toast says so.
     */
    public static void sendImageMessage(com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage message) {
        uploadImage(message.deliveryId, message.filePath, mediaId -> {
            message.mediaId = mediaId;
            if (null == message.fullImgPath) {
                sendMessage(message);
                return;
            }
            uploadImage(message.deliveryId + "-full", message.fullImgPath, fullMediaId -> {
                message.fullImgMediaId = fullMediaId;
                sendMessage(message);
            });
        });
    }

    private static void uploadImage(String msgId, String path, java.util.function.Consumer<String> onUploaded) {
        uploadMedia(msgId, path, MediaCenterNetManager.IMAGE_UPLOAD_TYPE, MediaCenterNetManager.UploadType.CHAT_IMAGE, onUploaded,
                () -> com.selnotro.atwork.utils.ToastUtil.showToast(com.selnotro.atwork.R.string.send_image_fail));
    }

    /**
     * A micro video message of the mp4 at path, with its first frame as thumbnail when one can be
     * had (the stored thumbnail, else one made from the video and stored).
     */
    public static com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage newMicroVideoMessage(Session session, String path) {
        com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage message = prepare(new com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage(), session);
        java.io.File video = new java.io.File(path);
        message.filePath = path;
        message.size = video.length();
        String thumbnailPath = com.selnotro.atwork.infrastructure.utils.FileSaveUtil.getMicroVideoThumbnailPath(AtworkApplication.baseContext, video.getName().replace(".mp4", ""));
        try {
            if (new java.io.File(thumbnailPath).exists()) {
                message.thumbnails = java.nio.file.Files.readAllBytes(new java.io.File(thumbnailPath).toPath());
            } else {
                android.graphics.Bitmap frame = android.media.ThumbnailUtils.createVideoThumbnail(path, android.provider.MediaStore.Images.Thumbnails.MINI_KIND);
                if (null != frame) {
                    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                    frame.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
                    message.thumbnails = out.toByteArray();
                    com.selnotro.atwork.infrastructure.utils.FileSaveUtil.writeFile(false, thumbnailPath, message.thumbnails);
                }
            }
        } catch (java.io.IOException | RuntimeException e) {
            // no frame to be had: the message goes without a thumbnail
            message.thumbnails = null;
        }
        return message;
    }

    /** Uploads the video and sends the message with its media id; when the upload fails nothing is sent and a toast says so. */
    public static void sendMicroVideoMessage(com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage message) {
        uploadMedia(message.deliveryId, message.filePath, MediaCenterNetManager.VIDEO_UPLOAD_TYPE, MediaCenterNetManager.UploadType.CHAT_FILE, mediaId -> {
            message.mediaId = mediaId;
            sendMessage(message);
        }, () -> com.selnotro.atwork.utils.ToastUtil.showToast(com.selnotro.atwork.R.string.send_video_fail));
    }

    /** A file message of the picked file; it is sent once the file is uploaded. */
    public static FileTransferChatMessage newFileMessage(Session session, FileData file) {
        FileTransferChatMessage message = prepare(new FileTransferChatMessage(), session);
        message.name = null != file.title ? file.title : new java.io.File(file.filePath).getName();
        message.size = file.size;
        message.filePath = file.filePath;
        message.fileType = FileData.getFileType(message.name);
        message.fileStatus = FileStatus.SENDING;
        return message;
    }

    /**
     * Shows the message in its chat while the file uploads (its file screen can cancel it), then
     * sends it with its media id; when the upload fails it stays not sent and a toast says so.
     */
    public static void sendFileMessage(FileTransferChatMessage message) {
        uploadMedia(message.deliveryId, message.filePath, MediaCenterNetManager.COMMON_FILE_TYPE, MediaCenterNetManager.UploadType.CHAT_FILE, mediaId -> {
            message.mediaId = mediaId;
            message.fileStatus = FileStatus.SENDED;
            sendMessage(message);
        }, () -> {
            message.fileStatus = FileStatus.SEND_FAIL;
            message.chatStatus = ChatStatus.Not_Send;
            BaseMessageDao.getInstance().updateMessage(message);
            ChatRefresher.refresh();
            com.selnotro.atwork.utils.ToastUtil.showToast(com.selnotro.atwork.R.string.send_file_fail);
        });
        message.chatStatus = ChatStatus.Sending;
        BaseMessageDao.getInstance().saveMessages(Collections.singletonList(message));
        ChatRefresher.refresh();
    }

    /** A voice message of a finished recording (AudioPlayer's msgId and length in seconds). */
    public static VoiceChatMessage newVoiceMessage(Session session, String msgId, int duration) {
        VoiceChatMessage message = prepare(new VoiceChatMessage(), session);
        message.deliveryId = msgId;
        message.duration = duration;
        return message;
    }

    /** Uploads the recording and sends the message with its media id. */
    public static void sendVoiceMessage(VoiceChatMessage message) {
        String path = VoiceChatMessage.getAudioPath(AtworkApplication.baseContext, message.deliveryId);
        uploadMedia(message.deliveryId, path, MediaCenterNetManager.COMMON_FILE_TYPE, MediaCenterNetManager.UploadType.VOICE, mediaId -> {
            message.mediaId = mediaId;
            sendMessage(message);
        }, () -> com.selnotro.atwork.utils.ToastUtil.showToast(com.selnotro.atwork.R.string.send_voice_fail));
    }

    private static void uploadMedia(String msgId, String path, String uploadType, MediaCenterNetManager.UploadType listenerType, java.util.function.Consumer<String> onUploaded, Runnable onFailed) {
        MediaCenterNetManager.addUploadListener(new MediaCenterNetManager.UploadListener() {
            @Override
            public String getMsgId() {
                return msgId;
            }

            @Override
            public MediaCenterNetManager.UploadType getUploadType() {
                return listenerType;
            }

            @Override
            public void onUploadSuccess(String mediaId) {
                MediaCenterNetManager.removeUploadListener(this);
                onUploaded.accept(mediaId);
            }

            @Override
            public void onUploadProgress(double progress) {
            }

            @Override
            public void onUploadFailed(int errorCode, String errorMsg, boolean isFailure) {
                MediaCenterNetManager.removeUploadListener(this);
                // a cancelled upload is reported by the file screen that cancelled it
                if (MediaCenterNetManager.ERROR_CANCELLED != errorCode) {
                    onFailed.run();
                }
            }
        });
        MediaCenterNetManager.upload(AtworkApplication.baseContext, com.selnotro.atwork.api.sdk.net.model.UploadRequestBuilder.newBuilder()
                .setUploadType(uploadType).setMsgId(msgId).setFilePath(path).setCompress(false));
    }
}

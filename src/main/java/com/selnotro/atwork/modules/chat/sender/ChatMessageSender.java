package com.selnotro.atwork.modules.chat.sender;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.google.gson.JsonObject;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.net.model.UploadRequestBuilder;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ServeEventChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.FileSaveUtil;
import com.selnotro.atwork.modules.chat.article.ChatRefresher;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.wallet.util.RedEnvelopeHelper;
import com.selnotro.atwork.utils.ToastUtil;
import com.velbevan.cache.MessageCache;
import com.velbevan.db.service.dao.BaseMessageDao;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.function.Consumer;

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
            body.add("at_users", new Gson().toJsonTree(((TextChatMessage) message).mAtUserIds));
            body.addProperty("at_all", ((TextChatMessage) message).mAtAll);
        } else if (message instanceof ShareChatMessage) {
            ShareChatMessage share = (ShareChatMessage) message;
            json.addProperty("type", "SHARE");
            body.addProperty("share_type", share.mShareType.name());
            body.add("article", new Gson().toJsonTree(share.mArticleItem));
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
        if (message instanceof ImageChatMessage) {
            ImageChatMessage image = (ImageChatMessage) message;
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
        } else if (message instanceof MicroVideoChatMessage) {
            MicroVideoChatMessage video = (MicroVideoChatMessage) message;
            json.addProperty("type", MicroVideoChatMessage.TYPE);
            body.addProperty("media_id", video.mediaId);
            body.addProperty("size", video.size);
            if (null != video.thumbnails) {
                body.addProperty("thumbnail", Base64.encodeToString(video.thumbnails, Base64.NO_WRAP));
            }
        }
        json.add("body", body);
        return json;
    }

    /** An image message of the picture at path: a compressed copy is sent, and the original too when fullMode. */
    public static ImageChatMessage newImageMessage(Session session, String path, boolean fullMode) {
        ImageChatMessage message = prepare(new ImageChatMessage(), session);
        message.filePath = FileSaveUtil.compressImage(AtworkApplication.baseContext, path);
        message.isGif = path.toLowerCase().endsWith(".gif");
        BitmapUtil.ImageFileInfo info = BitmapUtil.getImageFileInfo(path);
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
    public static void sendImageMessage(ImageChatMessage message) {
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

    private static void uploadImage(String msgId, String path, Consumer<String> onUploaded) {
        uploadMedia(msgId, path, MediaCenterNetManager.IMAGE_UPLOAD_TYPE, MediaCenterNetManager.UploadType.CHAT_IMAGE, onUploaded,
                () -> ToastUtil.showToast(R.string.send_image_fail));
    }

    /**
     * A micro video message of the mp4 at path, with its first frame as thumbnail when one can be
     * had (the stored thumbnail, else one made from the video and stored).
     */
    public static MicroVideoChatMessage newMicroVideoMessage(Session session, String path) {
        MicroVideoChatMessage message = prepare(new MicroVideoChatMessage(), session);
        File video = new File(path);
        message.filePath = path;
        message.size = video.length();
        String thumbnailPath = FileSaveUtil.getMicroVideoThumbnailPath(AtworkApplication.baseContext, video.getName().replace(".mp4", ""));
        try {
            if (new File(thumbnailPath).exists()) {
                message.thumbnails = Files.readAllBytes(new File(thumbnailPath).toPath());
            } else {
                Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                if (null != frame) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    message.thumbnails = out.toByteArray();
                    FileSaveUtil.writeFile(false, thumbnailPath, message.thumbnails);
                }
            }
        } catch (IOException | RuntimeException e) {
            // no frame to be had: the message goes without a thumbnail
            message.thumbnails = null;
        }
        return message;
    }

    /** Uploads the video and sends the message with its media id; when the upload fails nothing is sent and a toast says so. */
    public static void sendMicroVideoMessage(MicroVideoChatMessage message) {
        uploadMedia(message.deliveryId, message.filePath, MediaCenterNetManager.VIDEO_UPLOAD_TYPE, MediaCenterNetManager.UploadType.CHAT_FILE, mediaId -> {
            message.mediaId = mediaId;
            sendMessage(message);
        }, () -> ToastUtil.showToast(R.string.send_video_fail));
    }

    /** A file message of the picked file; it is sent once the file is uploaded. */
    public static FileTransferChatMessage newFileMessage(Session session, FileData file) {
        FileTransferChatMessage message = prepare(new FileTransferChatMessage(), session);
        message.name = null != file.title ? file.title : new File(file.filePath).getName();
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
            ToastUtil.showToast(R.string.send_file_fail);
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
        }, () -> ToastUtil.showToast(R.string.send_voice_fail));
    }

    private static void uploadMedia(String msgId, String path, String uploadType, MediaCenterNetManager.UploadType listenerType, Consumer<String> onUploaded, Runnable onFailed) {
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
        MediaCenterNetManager.upload(AtworkApplication.baseContext, UploadRequestBuilder.newBuilder()
                .setUploadType(uploadType).setMsgId(msgId).setFilePath(path).setCompress(false));
    }
}

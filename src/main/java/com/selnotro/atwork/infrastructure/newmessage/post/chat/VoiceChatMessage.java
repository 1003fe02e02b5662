package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.user.User;
import java.io.File;
import java.util.Map;

/**
 * A voice message: the recording's media id and length; play tells whether the receiver has
 * listened to it.
 */
public class VoiceChatMessage extends BaseChatMessage implements FileStatusMessage {

    public String mediaId;

    /** Length in seconds. */
    public int duration;

    public boolean play = false;

    /** The recording's bytes, Base64, once downloaded. */
    public transient String content;

    /** Where the recording with this key is kept once recorded or downloaded. */
    public static String getAudioPath(Context context, String keyId) {
        return new File(voiceDir(context), keyId + ".amr").getPath();
    }

    /** Where a recording is written while it is being made. */
    public static String getAudioRecordingPath(Context context, String keyId) {
        return new File(voiceDir(context), keyId + ".recording").getPath();
    }

    private static File voiceDir(Context context) {
        File dir = new File(context.getFilesDir(), "voice");
        dir.mkdirs();
        return dir;
    }

    public static VoiceChatMessage getVoiceChatMessageFromJson(Map<String, Object> m) {
        VoiceChatMessage message = new VoiceChatMessage();
        message.initChatTypeMessageValue(m);
        Map<String, Object> body = (Map<String, Object>) m.get("body");
        message.mediaId = getString(body, "media_id");
        message.duration = (int) getLong(body, "duration");
        return message;
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public String getSessionShowTitle() {
        return "[Voice]";
    }

    public FileStatus fileStatus = FileStatus.NOT_DOWNLOAD;

    @Override
    public void setFileStatus(FileStatus fileStatus) {
        this.fileStatus = fileStatus;
    }

    /** A recording (recordId: the recorder's id, kept as the message's id) the user sends to to. */
    public static VoiceChatMessage newSendVoiceMessage(Context context, String recordId, int duration, User user, String to,
                                                       com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType fromType,
                                                       com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType toType, String toDomain,
                                                       com.selnotro.atwork.infrastructure.newmessage.messageEnum.BodyType bodyType, String orgId, String source,
                                                       boolean burn, long burnDuration, long expireTime) {
        VoiceChatMessage message = newSendMessage(new VoiceChatMessage(), user, to, toType, toDomain, bodyType);
        message.deliveryId = recordId;
        message.mFromType = fromType;
        message.duration = duration;
        message.mOrgId = orgId;
        message.source = source;
        message.fileStatus = FileStatus.SENDING;
        if (burn) {
            message.mBurnInfo = new BurnInfo();
            message.mBurnInfo.mDuration = burnDuration;
        }
        return message;
    }
}

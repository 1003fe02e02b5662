package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.content.Context;

import java.io.File;
import java.util.Map;

/**
 * A voice message: the recording's media id and length; play tells whether the receiver has
 * listened to it.
 */
public class VoiceChatMessage extends BaseChatMessage {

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
}

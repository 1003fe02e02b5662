/*
 * Resolves a voice message to a readable local file path, downloading the audio first when no
 * local copy exists. getVoicePathAsync runs the blocking getVoicePath on a shared thread pool and
 * hands the path to the callback through AsyncTask's onPostExecute, on the main thread. The local
 * path is derived from the media's key id, so later calls reuse a file already on disk.
 */
package com.selnotro.atwork.modules.chat.article;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevan.threadpool.ThreadPoolHolder;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMedia;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.codec.FileEncoder;
import com.selnotro.atwork.infrastructure.utils.file.FileOpener;

public class VoiceChatHelper {

    public static void getVoicePathAsync(final Context context, final VoiceChatMessage voiceMessage, final ResultCallback callback) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Runs on the pool thread because getVoicePath may download the file.
                return VoiceChatHelper.getVoicePath(context, voiceMessage);
            }

            @Override
            protected void onPostExecute(String result) {
                deliverResult(result);
            }

            protected void deliverResult(String result) {
                callback.onResult(result);
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /**
     * 下载声音（如本地不存在）并返回可用的本地路径
     * @param context
     * @param message
     */
    public static String getVoicePath(Context context, VoiceMedia message) {
        // The same key id always maps to the same local path, which makes the existence check in
        // downloadVoice work as a cache.
        final String voicePathForLocal = VoiceChatMessage.getAudioPath(context, message.getKeyId());
        downloadVoice(context, message, voicePathForLocal);
        return FileOpener.getInstance().getReadablePath(voicePathForLocal, false);
    }

    /**
     * 下载声音
     * @param context
     * @param message
     * @param voicePath
     */
    public static void downloadVoice(Context context, VoiceMedia message, String voicePath) {
        // voicePath is used only for this existence check, while the download target is recomputed
        // from the key id, so callers should pass the path getAudioPath returns.
        if (!FileUtils.exists(voicePath)) {
            MediaCenterNetManager netManager = new MediaCenterNetManager(AtworkApplication.baseContext);
            final String voicePathForLocal = VoiceChatMessage.getAudioPath(context, message.getKeyId());
            netManager.downloadFile(message.getMediaId(), message.getKeyId(), voicePathForLocal);
            // For a VoiceChatMessage, the message's content is set to the result of encoding the
            // downloaded file.
            if(message instanceof VoiceChatMessage) {
                ((VoiceChatMessage) message).content = FileEncoder.encodeFile(voicePathForLocal);
            }
        }
    }


    public interface ResultCallback {
        void onResult(String result);
    }

}

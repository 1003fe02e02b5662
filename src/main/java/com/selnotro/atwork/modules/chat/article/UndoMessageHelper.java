/*
 * Decides whether messages may be recalled, builds the tip text shown for a recalled message, and
 * applies an incoming recall event across the app. handleUndoMessage updates the message cache,
 * the chat message service and the sender's session. It then schedules cancellation of media
 * transfers on the main thread, refreshes chats, and finally sends a local broadcast for open chat
 * screens. The domain's undo time drives both checks: a zero or negative value turns recall off,
 * yet makes every message count as within time.
 */
package com.selnotro.atwork.modules.chat.article;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevan.cache.MessageCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.user.UserHandle;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.chat.service.ChatMessageService;
import com.selnotro.atwork.utils.FileSizeUtils;

public class UndoMessageHelper {
    /**
     * Example with a limit of 120000 ms: delivered 90000 ms ago gives true, and 130000 ms ago
     * gives false; a gap exactly equal to the limit still counts as within.
     */
    public static boolean isWithinUndoTime(final ChatPostMessage chatPostMessage) {
        long undoTimeMils = DomainSettingsManager.getInstance().getUndoMessageTime();
        if (0 >= undoTimeMils) {
            return true;
        }

        boolean isInTime = true;
        long now = DateUtils.getCurrentTimeMillis();
        if ((now - chatPostMessage.deliveryTime) > undoTimeMils) {
            isInTime = false;
        }
        return isInTime;
    }

    public static boolean isUndoAllowed() {
        long undoTime = DomainSettingsManager.getInstance().getUndoMessageTime();
        if (0 >= undoTime) {
            return false;
        }

        // A positive time limit alone is not enough; the undo setting must also be enabled.
        return AgreementSettings.getInstance().isUndoMessageEnabled(AtworkApplication.baseContext);
    }

    @NonNull
    public static String getUndoTipText(Context context, PostTypeMessage postTypeMessage) {
        // Messages from apps get a fixed text, checked before the sender id is compared with the
        // login user.
        if (ParticipantType.App == postTypeMessage.mFromType) {
            return context.getString(R.string.tip_undo_message_from_service_app);
        }


        // The logged-in user's own messages use the "you" string; anyone else's use the sender
        // name followed by a space.
        if (LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext).equals(postTypeMessage.from)) {
            return context.getString(R.string.tip_undo_message, context.getString(R.string.you));
        }

        String userName = FileSizeUtils.getSenderName(context, postTypeMessage);
        return context.getString(R.string.tip_undo_message, userName + " ");
    }


    public static void handleUndoMessage(UndoEventMessage undoMessage) {
        UserHandle fromUser = FileSizeUtils.getSender(undoMessage);
        MessageCache.getInstance().updateUndoMessage(undoMessage);

        ChatMessageService.getInstance().handleUndoMessage(undoMessage);

        // The sender's user id locates the session; if none is found, no session status is
        // changed.
        Session session = SessionManager.getInstance().findSession(fromUser.mUserId, null);

        if(null != session) {
            SessionManager.getInstance().updateSessionStatus(session, undoMessage);
        }

        // Posted rather than called, so transfer cancellation runs later on the main thread; when
        // this method itself runs there, refresh and broadcast happen first.
        new Handler(Looper.getMainLooper()).post(() -> runUndoMediaCleanup(undoMessage));
        ChatRefresher.refresh();

        broadcastUndoMessage(undoMessage);
    }

    private static void runUndoMediaCleanup(UndoEventMessage undoMessage) {
        deleteUndoneMedia(undoMessage);
    }

    private static void deleteUndoneMedia(UndoEventMessage undoMessage) {
        // Each envelope id carried by the event has its media transfer cancelled.
        for(String envId : undoMessage.mEnvIds) {
            MediaCenterNetManager.cancelMediaTransfer(envId);
        }
    }

    public static void broadcastUndoMessage(UndoEventMessage chatMessage) {
        // Receivers must filter on this exact action string and read the event from
        // ChatDetailFragment.KEY_MESSAGE.
        Intent intent = new Intent("UNDO_MESSAGE_RECEIVED");
        intent.putExtra(ChatDetailFragment.KEY_MESSAGE, chatMessage);

        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

}

/*
 * Moves session and chat message storage work onto background threads and reports results on the
 * main thread through the nested callback interfaces. Most methods wrap one BaseMessageDao,
 * SessionDao or SessionIdDao call in an AsyncTask on the executor inherited from BaseDao.
 * deleteSessions and handleUndoMessage instead run on the caller's thread, and saveMessages uses
 * AsyncTask's default executor. The loaders that answer through FullLoadCallback post-process on
 * the main thread in a fixed order: split out expired burn messages, correct stale file statuses
 * in place, then call back.
 */
package com.selnotro.atwork.modules.chat.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.velbevan.cache.CacheManager;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.dao.BaseMessageDao;
import com.velbevan.db.service.dao.SessionDao;
import com.velbevan.db.service.dao.SessionIdDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.modules.chat.article.BurnMessageHelper;
import com.selnotro.atwork.utils.MessageUtils;

import java.util.List;

public class ChatMessageService extends BaseDao {

    private static ChatMessageService instance = new ChatMessageService();

    private ChatMessageService() {
    }

    public static ChatMessageService getInstance() {
        return instance;
    }

    /**
     * Fire-and-forget removal of one session: the boolean from SessionDao is never read, and
     * nobody is told the outcome.
     */
    @SuppressLint("StaticFieldLeak")
    public void deleteSession(Session session) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return SessionDao.getInstance().deleteSession(session);
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Runs on the calling thread and returns the DAO result directly. The ids leave CacheManager
     * before the database delete, so the cache is already cleared even when the delete reports
     * false. The refresh flag goes to SessionDao unchanged.
     */
    public boolean deleteSessions(List<String> sessionIds, boolean refresh) {
        CacheManager.getInstance().removeByIds(sessionIds);

        return SessionDao.getInstance().deleteSessions(sessionIds, refresh);
    }

    /**
     * Calls BaseMessageDao.deleteMessage with a Context, whereas removeMessage calls removeMessage
     * without one. Neither method reports back to the caller.
     */
    @SuppressLint("StaticFieldLeak")
    public void deleteChatMessage(Context context, ChatPostMessage entity) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return BaseMessageDao.getInstance().deleteMessage(context, entity);
            }
        }.executeOnExecutor(executor);
    }


    public void removeMessage(ChatPostMessage chatPostMessage) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return BaseMessageDao.getInstance().removeMessage(chatPostMessage);
            }
        }.executeOnExecutor(executor);
    }

    /**
     * doInBackground returns null because the Boolean result is never read. handleUndoMessage
     * makes the same DAO call on the caller's thread.
     */
    public void saveUndoEvent(UndoEventMessage undoEventMessage) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                BaseMessageDao.getInstance().saveUndoEvent(undoEventMessage);

                return null;
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Queries the session's messages for the identifier in the background. All later steps run in
     * onPostExecute on the main thread, including updateFileStatuses' in-place changes, so the
     * callback receives the corrected objects.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadMessages(final Context context, final String sessionId, final String identifier, final FullLoadCallback fullLoadCallback) {
        new AsyncTask<String, Void, List<ChatPostMessage>>() {
            @Override
            protected List<ChatPostMessage> doInBackground(String... params) {
                return BaseMessageDao.getInstance().queryMessages(context, sessionId, identifier);
            }

            @Override
            protected void onPostExecute(List<ChatPostMessage> chatPostMessages) {
                // Expired burn messages are extracted before file statuses are adjusted. Both the
                // full list and the extracted list go to loadComplete.
                List<ChatPostMessage> burnedMessageList = BurnMessageHelper.extractExpiredBurnMessages(chatPostMessages, true);

                updateFileStatuses(chatPostMessages);

                fullLoadCallback.loadComplete(chatPostMessages, burnedMessageList);
            }

        }.executeOnExecutor(executor);
    }

    // marks file transfers that are no longer in progress as failed
    private void updateFileStatuses(List<ChatPostMessage> chatPostMessages) {
        // Only in-memory fields change here; nothing is written back. For example, a message
        // stored as SENDING whose deliveryId MediaCenterNetManager no longer reports as sending
        // becomes SEND_FAIL, while one still sending stays SENDING.
        for (ChatPostMessage chatPostMessage : chatPostMessages) {
            if (chatPostMessage instanceof FileTransferChatMessage) {
                FileTransferChatMessage fileTransferChatMessage = (FileTransferChatMessage) chatPostMessage;
                if (FileStatus.DOWNLOADING == fileTransferChatMessage.fileStatus) {
                    if (!MediaCenterNetManager.isDownloading(fileTransferChatMessage.deliveryId)) {
                        fileTransferChatMessage.fileStatus = FileStatus.DOWNLOAD_FAIL;
                    }
                }

                // This check runs after the download branch, but a message just set to
                // DOWNLOAD_FAIL can no longer match SENDING, so at most one of the two changes
                // applies.
                if (FileStatus.SENDING == fileTransferChatMessage.fileStatus) {
                    if (!MediaCenterNetManager.isSending(fileTransferChatMessage.deliveryId)) {
                        fileTransferChatMessage.fileStatus = FileStatus.SEND_FAIL;
                    }
                }
            }
        }
    }

    /**
     * Uses the same post-processing as loadMessages. deliveredTime and limit go to
     * queryMessagesFrom unchanged, so their meaning is whatever that DAO method gives them.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadMessagesFrom(final Context context, final String sessionId, final long deliveredTime, final int limit, final FullLoadCallback fullLoadCallback) {
        new AsyncTask<String, Void, List<ChatPostMessage>>() {
            @Override
            protected List<ChatPostMessage> doInBackground(String... params) {
                return BaseMessageDao.getInstance().queryMessagesFrom(context, sessionId, deliveredTime, limit);
            }

            @Override
            protected void onPostExecute(List<ChatPostMessage> chatPostMessages) {
                List<ChatPostMessage> burnedMessageList = BurnMessageHelper.extractExpiredBurnMessages(chatPostMessages, true);

                updateFileStatuses(chatPostMessages);

                fullLoadCallback.loadComplete(chatPostMessages, burnedMessageList);
            }

        }.executeOnExecutor(executor);
    }


    /**
     * Returns the DAO result for the delivery ids without burn extraction or file status
     * correction, and so answers through ListLoadCallback with a single list.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadMessagesByIds(final Context context, final String sessionId, final List<String> deliveryIds, final ListLoadCallback listLoadCallback) {
        new AsyncTask<String, Void, List<ChatPostMessage>>() {
            @Override
            protected List<ChatPostMessage> doInBackground(String... params) {
                return BaseMessageDao.getInstance().queryMessagesByIds(context, sessionId, deliveryIds);
            }

            @Override
            protected void onPostExecute(List<ChatPostMessage> chatPostMessages) {
                listLoadCallback.loadComplete(chatPostMessages);
            }

        }.executeOnExecutor(executor);
    }

    /**
     * Works like loadMessages, with whiteList, identifier and deliveredTime forwarded to
     * queryMessagesAfter. The results get the same burn and file status handling.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadMessagesAfter(final Context context, final String sessionId, final List<String> whiteList, final String identifier, final long deliveredTime, final FullLoadCallback fullLoadCallback) {
        new AsyncTask<String, Void, List<ChatPostMessage>>() {
            @Override
            protected List<ChatPostMessage> doInBackground(String... params) {
                return BaseMessageDao.getInstance().queryMessagesAfter(context, sessionId, whiteList, identifier, deliveredTime);
            }

            @Override
            protected void onPostExecute(List<ChatPostMessage> chatPostMessages) {
                List<ChatPostMessage> burnedMessageList = BurnMessageHelper.extractExpiredBurnMessages(chatPostMessages, true);

                updateFileStatuses(chatPostMessages);

                fullLoadCallback.loadComplete(chatPostMessages, burnedMessageList);
            }

        }.executeOnExecutor(executor);
    }

    /**
     * Hands the recent messages straight to ListLoadCallback. Unlike the FullLoadCallback loaders,
     * it neither extracts burn messages nor adjusts file statuses.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadRecentMessages(final Context context, final String sessionId, final ListLoadCallback listLoadCallback) {
        new AsyncTask<String, Void, List<ChatPostMessage>>() {
            @Override
            protected List<ChatPostMessage> doInBackground(String... params) {
                return BaseMessageDao.getInstance().queryRecentMessages(context, sessionId);
            }

            @Override
            protected void onPostExecute(List<ChatPostMessage> chatPostMessages) {
                listLoadCallback.loadComplete(chatPostMessages);
            }

        }.executeOnExecutor(executor);
    }

    /**
     * Uses execute() instead of executeOnExecutor(executor), so this save runs on AsyncTask's
     * default executor and is not ordered with tasks queued on the inherited executor. The result
     * is dropped.
     */
    @SuppressLint("StaticFieldLeak")
    public void saveMessages(final List<ChatPostMessage> messages) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return BaseMessageDao.getInstance().saveMessages(messages);
            }
        }.execute();

    }

    /**
     * Performs the same save as saveMessages, but on the inherited executor. It reports true as
     * onSuccess and false as onFailure on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public void saveMessagesWithCallback(final List<ChatPostMessage> messages, final ChatOperationCallback chatOperationCallback) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return BaseMessageDao.getInstance().saveMessages(messages);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    chatOperationCallback.onSuccess();
                } else {
                    chatOperationCallback.onFailure();
                }
            }

        }.executeOnExecutor(executor);

    }

    /**
     * The follow-up work runs in the background only when the DAO delete returns true: each
     * message then gets cancelSend and MessageUtils.updateMessage with the application context. A
     * null callback is allowed and simply skips the report.
     */
    @SuppressLint("StaticFieldLeak")
    public void deleteMessagesWithCallback(final List<ChatPostMessage> messages, @Nullable final ChatOperationCallback chatOperationCallback) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                boolean result = BaseMessageDao.getInstance().deleteMessages(messages);

                if (result) {
                    for (ChatPostMessage chatPostMessage : messages) {
                        // An upload of the deleted message still running stops.
                        MediaCenterNetManager.cancelSend(chatPostMessage.deliveryId);

                        MessageUtils.updateMessage(AtworkApplication.baseContext, chatPostMessage);
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (null == chatOperationCallback) {
                    return;
                }

                if (result) {
                    chatOperationCallback.onSuccess();
                } else {
                    chatOperationCallback.onFailure();
                }
            }
        }.executeOnExecutor(executor);

    }

    /**
     * Keyword search within one session. The requestId comes back with the results, so overlapping
     * searches can be told apart.
     */
    @SuppressLint("StaticFieldLeak")
    public void searchMessages(final Context context, final String requestId, final String keyword, final String sessionId, final SearchMessagesCallback messagesCallback) {
        new AsyncTask<Void, Void, List<ChatPostMessage>>() {

            @Override
            protected List<ChatPostMessage> doInBackground(Void... params) {
                return BaseMessageDao.getInstance().searchMessages(context, sessionId, keyword);
            }

            @Override
            protected void onPostExecute(List<ChatPostMessage> chatPostMessages) {
                messagesCallback.searchMessagesSuccess(requestId, chatPostMessages);
            }
        }.executeOnExecutor(executor);

    }

    /**
     * Deletes through SessionIdDao rather than SessionDao, in the background, and ignores the
     * result.
     */
    @SuppressLint("StaticFieldLeak")
    public void deleteSessionsByIds(List<String> sessionIds) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return SessionIdDao.getInstance().deleteByIds(sessionIds);
            }
        }.executeOnExecutor(executor);
    }

    public interface SearchMessagesCallback {
        void searchMessagesSuccess(String requestId, List<ChatPostMessage> messages);
    }

    public interface ListLoadCallback {
        void loadComplete(List<ChatPostMessage> messages);
    }

    /**
     * Receives the loaded list together with the expired burn messages that BurnMessageHelper
     * extracted from it.
     */
    public interface FullLoadCallback {
        void loadComplete(List<ChatPostMessage> messages, List<ChatPostMessage> burnedMessages);
    }

    /**
     * Called from onPostExecute on the main thread. Exactly one of the two methods fires per save
     * or delete, and neither fires when deleteMessagesWithCallback is given a null callback.
     */
    public interface ChatOperationCallback {
        void onSuccess();

        void onFailure();
    }

    /** Marks the recalled messages as undone in storage, on the calling thread. */
    public void handleUndoMessage(UndoEventMessage undoEventMessage) {
        BaseMessageDao.getInstance().saveUndoEvent(undoEventMessage);
    }
}

/*
 * Runs storage work for bing messages, replies, unread entries, receipts and read state on the
 * executor inherited from BaseDao, so main-thread callers are not blocked. The write methods are
 * fire-and-forget: any DAO result is dropped and the caller learns nothing of the outcome. The
 * search and query methods read in doInBackground and deliver results in onPostExecute on the main
 * thread, through BingSearchCallback, ContactSearchCallback or ResultCallback. Both message
 * searches merge BingDao rows with BingReplyDao rows and pass them through convertToSearchItems,
 * the step they share.
 */
package com.selnotro.atwork.modules.chat.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.dao.BingDao;
import com.velbevan.db.service.dao.BingReplyDao;
import com.velbevan.db.service.dao.ReceiptDao;
import com.velbevan.db.service.dao.UnreadBingDao;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.manager.listener.ResultCallback;
import com.selnotro.atwork.modules.bing.manager.BingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BingMessageService extends BaseDao {

    private static BingMessageService instance = new BingMessageService();

    private BingMessageService() {
    }

    public static BingMessageService getInstance() {
        return instance;
    }

    /**
     * Stores the message through BingReplyDao, not BingDao as saveBingMessage does. The Boolean it
     * returns is never read, so a failed save is silent to the caller.
     */
    @SuppressLint("StaticFieldLeak")
    public void saveMessage(Context context, ChatPostMessage chatPostMessage) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return BingReplyDao.getInstance().saveMessage(context, chatPostMessage);
            }
        }.executeOnExecutor(executor);
    }

    @SuppressLint("StaticFieldLeak")
    public void saveBingMessage(Context context, BingPostMessage bingPostMessage) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                BingDao.getInstance().saveMessage(context, bingPostMessage);
                return null;
            }
        }.executeOnExecutor(executor);
    }


    @SuppressLint("StaticFieldLeak")
    public void deleteMessages(List<ChatPostMessage> messageList) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return BingReplyDao.getInstance().deleteMessages(messageList);
            }
        }.executeOnExecutor(executor);
    }


    /**
     * Deletes the bing's unread entries in the background. BingManager.refresh then runs on the
     * main thread only after the deletion has finished, so the refresh never runs ahead of the
     * delete.
     */
    @SuppressLint("StaticFieldLeak")
    public void clearBingMessages(String bingId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                UnreadBingDao.getInstance().deleteByBingId(bingId);
                return null;
            }

            @Override
            protected void onPostExecute(Void o) {
                BingManager.refresh();
            }
        }.executeOnExecutor(executor);
    }

    @SuppressLint("StaticFieldLeak")
    public void saveUndoEvent(BingUndoEventMessage bingUndoEventMessage) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                BingReplyDao.getInstance().saveUndoMessage(bingUndoEventMessage);
                return null;
            }
        }.executeOnExecutor(executor);
    }

    /**
     * The requestId plays no part in the query. It is handed back unchanged with the items, so a
     * caller that started several searches can tell which one a result belongs to.
     */
    @SuppressLint("StaticFieldLeak")
    public void searchBingContacts(final Context context, final String requestId, final String keyword, final ContactSearchCallback callback) {
        new AsyncTask<Void, Void, List<BingWithContactSearch>>() {

            @Override
            protected List<BingWithContactSearch> doInBackground(Void... params) {
                return BingDao.getInstance().searchContacts(context, keyword);
            }

            @Override
            protected void onPostExecute(List<BingWithContactSearch> items) {
                callback.onSuccess(requestId, items);
            }
        }.executeOnExecutor(executor);

    }


    @SuppressLint("StaticFieldLeak")
    public void searchBingMessages(final Context context, final String requestId, final String keyword, final BingSearchCallback callback) {
        new AsyncTask<Void, Void, List<SearchBingItem>>() {

            @Override
            protected List<SearchBingItem> doInBackground(Void... params) {
                // The list from queryByKeyword is extended in place with the reply matches, so it
                // must be mutable. The result has bing matches first and reply matches after, with
                // no sorting.
                List<ChatPostMessage> chatPostMessages = BingDao.getInstance().queryByKeyword(context, keyword);
                chatPostMessages.addAll(BingReplyDao.getInstance().searchMessages(context, keyword));

                return convertToSearchItems(chatPostMessages);
            }

            @Override
            protected void onPostExecute(List<SearchBingItem> items) {
                callback.onSuccess(requestId, items);
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Builds one SearchBingItem per message in input order, so an empty input gives an empty list
     * rather than null. BingPostMessage instances fill the item through fromBingMessage; every
     * other ChatPostMessage goes through fromChatMessage.
     */
    @NonNull
    private List<SearchBingItem> convertToSearchItems(List<ChatPostMessage> chatPostMessages) {
        List<SearchBingItem> items = new ArrayList<>();
        for (ChatPostMessage chatPostMessage : chatPostMessages) {
            SearchBingItem searchChatItem = new SearchBingItem();

            if (chatPostMessage instanceof BingPostMessage) {
                searchChatItem.fromBingMessage((BingPostMessage) chatPostMessage);

            } else {
                searchChatItem.fromChatMessage(chatPostMessage);

            }
            items.add(searchChatItem);
        }
        return items;
    }

    /**
     * Unlike searchBingMessages, this loads every bing and reply message of one bingId instead of
     * matching a keyword, and orders the result by delivery time.
     */
    @SuppressLint("StaticFieldLeak")
    public void searchBingMessagesSorted(final Context context, String requestId, final String bingId, BingSearchCallback searchChatCallback) {
        new AsyncTask<Void, Void, List<SearchBingItem>>() {

            @Override
            protected List<SearchBingItem> doInBackground(Void... params) {
                List<ChatPostMessage> chatPostMessages = BingDao.getInstance().queryMessages(context, bingId);
                chatPostMessages.addAll(BingReplyDao.getInstance().queryMessages(context, bingId));

                // newest first
                Collections.sort(chatPostMessages, (chatPostMessage, chatPostMessage2) -> DateUtils.compare(chatPostMessage2.deliveryTime, chatPostMessage.deliveryTime));

                // The comparator passes the second message's deliveryTime first, which reverses
                // the order. Messages delivered at 100 and 200 therefore come out as 200 then 100,
                // and convertToSearchItems keeps that order.
                return convertToSearchItems(chatPostMessages);
            }

            @Override
            protected void onPostExecute(List<SearchBingItem> items) {
                searchChatCallback.onSuccess(requestId, items);
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Reads the bing's receipts and passes the list to onSuccess on the main thread. There is no
     * failure path, so whatever ReceiptDao returns is delivered as is.
     */
    @SuppressLint("StaticFieldLeak")
    public void queryReceipts(String bingId, ResultCallback<List<ReceiptMessage>> receiptMessagesCallback) {
        new AsyncTask<Void, Void, List<ReceiptMessage>>() {

            @Override
            protected List<ReceiptMessage> doInBackground(Void... params) {
                return ReceiptDao.getInstance().queryReceipts(bingId);
            }

            @Override
            protected void onPostExecute(List<ReceiptMessage> receiptMessages) {
                receiptMessagesCallback.onSuccess(receiptMessages);
            }
        }.executeOnExecutor(executor);

    }

    /**
     * Sets the bing's read status to ReadStatus.AbsolutelyRead through BingDao. There is no
     * callback, so a caller cannot wait for the write to finish.
     */
    @SuppressLint("StaticFieldLeak")
    public void markAsRead(String bingId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                BingDao.getInstance().markRead(bingId, ReadStatus.AbsolutelyRead);
                return null;
            }
        }.executeOnExecutor(executor);
    }


    /**
     * Both callback interfaces carry the requestId given to the search call alongside its results.
     * They are invoked from onPostExecute on the main thread.
     */
    public interface BingSearchCallback {
        void onSuccess(String requestId, List<SearchBingItem> items);
    }

    public interface ContactSearchCallback {
        void onSuccess(String requestId, List<BingWithContactSearch> items);
    }
}

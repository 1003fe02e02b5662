/*
 * Reads the point-to-point receipt for one delivery id and sender on the executor inherited from
 * BaseDao. The result goes to P2PReceiptCallback on the main thread.
 */
package com.selnotro.atwork.modules.chat.service;

import android.os.AsyncTask;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.dao.P2PReceiptDao;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage;

public class ReceiptQueryService extends BaseDao {
    private static ReceiptQueryService instance = new ReceiptQueryService();

    private ReceiptQueryService() {

    }

    public static ReceiptQueryService getInstance() {
        return instance;
    }


    public void queryP2PReceipt(String deliveryId, String from, P2PReceiptCallback p2PReceiptCallback) {
        new AsyncTask<Void, Void, ReceiptMessage>() {
            @Override
            protected ReceiptMessage doInBackground(Void... params) {
                return P2PReceiptDao.getInstance().queryP2PReceipt(deliveryId, from);
            }

            @Override
            protected void onPostExecute(ReceiptMessage receiptMessage) {
                // There is no not-found branch. The DAO result, null or not, is passed as is to
                // queryP2PReceiptSuccess, so any null check falls to the callback.
                p2PReceiptCallback.queryP2PReceiptSuccess(receiptMessage);
            }
        }.executeOnExecutor(executor);
    }


    public interface P2PReceiptCallback {
        void queryP2PReceiptSuccess(ReceiptMessage receiptMessage);
    }
}

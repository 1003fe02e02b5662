/*
 * Looks up a K9Account by id off the main thread and reports the outcome through AccountCallback
 * on the main thread. The eager singleton's queryAccount runs the repository read on the executor
 * inherited from BaseDao. onPostExecute then picks one of two callback methods, so each call fires
 * exactly one of them.
 */
package com.selnotro.atwork.modules.chat.service;

import android.os.AsyncTask;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.repository.K9AccountRepository;
import com.selnotro.atwork.infrastructure.model.K9Account;

public class AccountQueryService extends BaseDao {
    private static final String TAG = AccountQueryService.class.getSimpleName();

    private static AccountQueryService instance = new AccountQueryService();

    private AccountQueryService() {

    }

    public static AccountQueryService getInstance() {
        return instance;
    }

    public void queryAccount(final String accountId, final AccountCallback accountCallback) {
        new AsyncTask<Void, Void, K9Account>() {
            @Override
            protected K9Account doInBackground(Void... params) {
                return K9AccountRepository.getInstance().queryAccount(accountId);
            }

            @Override
            protected void onPostExecute(K9Account k9Account) {
                super.onPostExecute(k9Account);

                // A null result from the repository goes to onAccountNotFound and returns early,
                // so onAccountLoaded only ever receives a non-null account.
                if (null == k9Account) {
                    accountCallback.onAccountNotFound();
                    return;
                }

                accountCallback.onAccountLoaded(k9Account);
            }
        }.executeOnExecutor(executor);
    }

    public interface AccountCallback {
        void onAccountNotFound();

        void onAccountLoaded(K9Account account);
    }
}

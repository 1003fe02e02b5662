/*
 * Singleton that keeps the local relationship table in step with lists of users, running each
 * change on the shared BaseDao executor. updateUserRelationships replaces all rows of one type: it
 * deletes first, then inserts one row per user. On success it broadcasts a data change for the
 * contact screen from the main thread. saveRelationship reports through its callback with the
 * string "success" or "fail", while deleteRelationship drops its result.
 */
package com.selnotro.atwork.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.dao.RelationshipDao;
import com.selnotro.atwork.infrastructure.model.Relationship;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.contact.fragment.ContactFragment;

import java.util.ArrayList;
import java.util.List;

public class RelationshipStore extends BaseDao {
    private static final String TAG = "e";

    private static RelationshipStore INSTANCE = new RelationshipStore();

    private RelationshipStore() {
    }

    public static RelationshipStore getInstance() {
        return INSTANCE;
    }

    @SuppressLint("StaticFieldLeak")
    public void updateUserRelationships(final Context context, final List<User> userList, final boolean isFriend) {
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // The flag selects type code 1 or 2. The same code is used for this delete and for
                // every new row below, so rows of the other type are left alone.
                if (isFriend) {
                    RelationshipDao.getInstance().deleteByType(String.valueOf(1));

                } else {
                    RelationshipDao.getInstance().deleteByType(String.valueOf(2));
                }
                // The delete's result is ignored; the task's result is the insert's alone.
                List<Relationship> relationshipList = new ArrayList<>();
                // An empty userList still clears the chosen type and then inserts an empty list.
                for (User user : userList) {
                    Relationship relationship = new Relationship();
                    relationship.mUserId = user.mUserId;
                    if (isFriend) {
                        relationship.mType = 1;
                    } else {
                        relationship.mType = 2;
                    }
                    relationshipList.add(relationship);
                }
                return RelationshipDao.getInstance().insertRelationships(relationshipList);
            }


            @Override
            protected void onPostExecute(Boolean isSuccess) {
                deliverResult(isSuccess);
            }


            private void deliverResult(Boolean isSuccess) {
                // The broadcast is sent only when the insert reports success.
                if (!isSuccess) {
                    return;
                }

                // Runs on the main thread, using the Context captured when the task was built.
                ContactFragment.sendDataChangedBroadcast(context);
            }
        };

        asyncTask.executeOnExecutor(executor);
    }

    @SuppressLint("StaticFieldLeak")
    public void saveRelationship(final Relationship relationship, final RelationshipCallback callback) {
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return RelationshipDao.getInstance().insertRelationship(relationship);
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                deliverResult(isSuccess);
            }

            private void deliverResult(Boolean isSuccess) {
                // A null callback is allowed; the insert still happens.
                if (callback == null) {
                    return;
                }
                if (isSuccess) {
                    // The status string is passed as the single varargs element.
                    callback.onResult("success");
                } else {
                    callback.onResult("fail");
                }
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    @SuppressLint("StaticFieldLeak")
    public void deleteRelationship(final String ownerId, final String userId) {
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // The result is dropped; nothing reports whether a row was removed.
                return RelationshipDao.getInstance().deleteRelation(ownerId, userId);
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    public interface RelationshipCallback {
        void onResult(Object... status);
    }

}

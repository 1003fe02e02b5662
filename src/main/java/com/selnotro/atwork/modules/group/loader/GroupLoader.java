/*
 * Loads the discussions on a background thread. The server list is preferred and, when there is
 * one, stored in the database; the stored list is the fallback.
 */
package com.selnotro.atwork.modules.group.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.velbevan.db.service.dao.DiscussionDao;

import java.util.List;

/**
 * The login user's discussions: fresh from the server (stored in the database), else the stored ones.
 */
public class GroupLoader extends AsyncTaskLoader<List<Discussion>> {

    public GroupLoader(Context context) {
        super(context);
    }

    @Override
    public List<Discussion> loadInBackground() {
        List<Discussion> discussions = DiscussionApi.getInstance().queryMyDiscussionsSync(getContext());
        // A null result means the server call gave no list, so the database copy is returned
        // without change.
        if (null == discussions) {
            return DiscussionDao.getInstance().queryAll();
        }
        // Stored before returning, so a later load without a server answer reads this list.
        DiscussionDao.getInstance().insertDiscussions(discussions);
        return discussions;
    }
}

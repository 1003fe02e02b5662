/*
 * Loader whose loadInBackground delegates to loadUsers and returns every user stored in UserDao.
 * The raw AsyncTaskLoader type makes the result an Object.
 */
package com.selnotro.atwork.modules.contact.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevan.db.service.dao.UserDao;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.List;

public class ContactUserLoader extends AsyncTaskLoader{

    public ContactUserLoader(Context context) {
        super(context);
    }

    public List<User> loadUsers() {
        return UserDao.getInstance().queryAllUsers();

    }

    @Override
    public Object loadInBackground() {
        return loadUsers();
    }
}

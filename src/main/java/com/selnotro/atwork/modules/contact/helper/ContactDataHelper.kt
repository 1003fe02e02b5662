package com.selnotro.atwork.modules.contact.helper

import android.os.Handler
import android.os.Looper
import com.selnotro.atwork.infrastructure.model.ShowListItem
import com.velbevan.db.service.dao.DiscussionDao
import com.velbevan.db.service.dao.UserDao
import com.velbevan.threadpool.ThreadPoolHolder

/**
 * The simple (A-Z) contact list's data: the stored contacts and discussions, loaded in the
 * background; and whether the stored contacts changed since the last load.
 */
object ContactDataHelper {

    private val mainHandler = Handler(Looper.getMainLooper())

    /** The ids of the contacts the last load gave. */
    @Volatile
    private var lastIds: List<String> = emptyList()

    fun interface ContactsCallback {
        fun onContacts(items: MutableList<ShowListItem>)
    }

    fun interface ChangedCallback {
        fun onChanged(changed: Boolean)
    }

    fun queryContacts(callback: ContactsCallback) {
        ThreadPoolHolder.getExecutor().execute {
            val items = ArrayList<ShowListItem>()
            val users = UserDao.getInstance().queryAllUsers()
            items.addAll(users)
            items.addAll(DiscussionDao.getInstance().queryAll())
            lastIds = users.map { it.id }
            mainHandler.post { callback.onContacts(items) }
        }
    }

    /** Tells true when the stored contacts are not those of the last load. */
    fun checkContactsChanged(callback: ChangedCallback) {
        ThreadPoolHolder.getExecutor().execute {
            val ids = UserDao.getInstance().queryAllUsers().map { it.id }
            val changed = ids != lastIds
            mainHandler.post { callback.onChanged(changed) }
        }
    }
}

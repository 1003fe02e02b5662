/*
 * Drives a settings screen where discussion categories are added, reordered through a list
 * fragment and saved to the server. On first creation it adds a view-less data-provider fragment
 * and the list fragment to the activity, and both click handlers later find the list fragment by
 * tag to read or replace its adapter's categories. Saving uploads the whole list through
 * DiscussionCategoryManager; on success the adapter is refilled from the server's reply and the
 * same entries are written to the local database on a pooled background thread. The save button is
 * hidden while an upload runs and shown again only when the adapter reports a change.
 */
package com.selnotro.atwork.modules.discussionCategory.fragment

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.velbevan.threadpool.ThreadPoolHolder
import com.velbevan.db.service.dao.DiscussionCategoryInfoDao
import com.selnotro.atwork.R
import com.selnotro.atwork.api.sdk.discussionCategory.listener.CategoryAddListener
import com.selnotro.atwork.api.sdk.discussionCategory.responseJson.GetDiscussionCategoryResponse
import com.selnotro.atwork.component.LoadingDialog
import com.selnotro.atwork.infrastructure.model.discussionCategory.DiscussionCategoryInfo
import com.selnotro.atwork.manager.DiscussionCategoryManager
import com.selnotro.atwork.modules.discussionCategory.adapter.DiscussionCategoryAdapter
import com.selnotro.atwork.modules.discussionCategory.dialog.DiscussionCategoryDialog
import com.selnotro.atwork.support.BaseFragment
import com.selnotro.atwork.modules.discussionCategory.fragment.ChildCategoryFragment as SettingDragableFragment
import java.util.Timer
import java.util.TimerTask

class DiscussionCategorySettingFragment : BaseFragment() {
    private lateinit var backButton: ImageView
    private lateinit var titleView: TextView
    private lateinit var addCategoryLayout: RelativeLayout
    private lateinit var saveView: TextView
    /**
     * Tags under which the two child fragments are added to the activity's fragment manager; every
     * later lookup depends on these exact strings.
     */
    private val dataProviderTag = "data provider"
    private val listViewTag = "list view"
    /**
     * Assigned only in the save click handler, so it is dismissed only on paths where newCategory
     * is null.
     */
    private lateinit var progressDialog: LoadingDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_discussion_category_setting, container, false)
    }

    override fun initViews(view: View) {
        // The !! makes a layout missing any of these ids fail here rather than at first use.
        backButton = view.findViewById<ImageView>(R.id.title_bar_common_back)!!
        titleView = view.findViewById<TextView>(R.id.title_bar_common_title)!!
        addCategoryLayout = view.findViewById<RelativeLayout>(R.id.addCategory)!!
        saveView = view.findViewById<TextView>(R.id.tvSave)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView.setText(R.string.discussion_category_setting)

        // On restore the fragment manager brings back fragments under the same tags, so adding
        // them again would create duplicates.
        if (savedInstanceState == null) {
            activity?.apply {
                supportFragmentManager.beginTransaction().add(FlatCategoryFragment(), dataProviderTag).commit()
                supportFragmentManager.beginTransaction().add(R.id.container, SettingDragableFragment(), listViewTag).commit()
            }
        }
        registerListener()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
    }

    private fun initData() {
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Finishes the host activity and returns false.
     */
    override fun onBackPressed(): Boolean {
        finish()
        return false
    }

    private fun registerListener() {
        backButton.setOnClickListener { onBackPressed() }
        addCategoryLayout.setOnClickListener {
            // The cast throws if no fragment is registered under listViewTag.
            val fragment = activity!!.supportFragmentManager.findFragmentByTag(listViewTag) as SettingDragableFragment
            val dataList = fragment.categoryAdapter.getCategories()
            val dialog = DiscussionCategoryDialog(activity!!, dataList, "", object : DiscussionCategoryDialog.OnNameConfirmListener {
                override fun callBack(name: String) {
                    val category = GetDiscussionCategoryResponse.DiscussionCategoryEntry()
                    category.name = name
                    // New entries get the placeholder id "default" and are never inherent; real
                    // ids come back from the server.
                    category.categoryId = "default"
                    category.isInherent = false

                    val adapter = fragment.categoryAdapter
                    // Unsaved changes are uploaded together with the new category
                    if (adapter.isDataChanged) {
                        // With pending edits the current list is uploaded first; onSuccess then
                        // appends the new category to the refreshed adapter.
                        uploadCategories(dataList, category)
                    } else {
                        // Without pending edits the entry is only added locally and reaches the
                        // server on the next save.
                        fragment.categoryAdapter.addItem(category)
                    }
                }
            })
            dialog.show()
            // Runs 300 ms after show(); focusInput moves the focus on the main thread.
            val dialogTimer = Timer()
            dialogTimer.schedule(object : TimerTask() {
                override fun run() {
                    // run() is called directly on the timer thread; cancelling afterwards makes
                    // this a one-shot timer.
                    ShowAddCategoryDialogTask(dialog).run()
                    dialogTimer.cancel()
                }
            }, 300)
        }
        saveView.setOnClickListener {
            val fragment = activity!!.supportFragmentManager.findFragmentByTag(listViewTag) as SettingDragableFragment
            val list = fragment.categoryAdapter.getCategories()
            // An empty list is silently ignored.
            if (list.isNotEmpty()) {
                // The limit is inclusive: 100 entries upload, 101 show the toast.
                if (list.size > 100) {
                    if (isAdded) {
                        toast(getString(R.string.discussion_category_more_99))
                    }
                } else {
                    // Hiding and disabling the button blocks a second upload until a callback
                    // re-enables clicks.
                    saveView.visibility = View.GONE
                    saveView.isClickable = false
                    progressDialog = LoadingDialog(context)
                    progressDialog.show(false)
                    uploadCategories(list, null)
                }
            }
        }

        // The list fragment is added asynchronously, so attach the listener a little later
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Handed to the main thread, where the list fragment's transaction has run by then.
                activity?.runOnUiThread { refreshSaveButton() }
            }
        }, 1000)
    }


    /**
     * The listener only ever shows the save button; a report of no change leaves it as it is.
     */
    fun refreshSaveButton(){
        (activity!!.supportFragmentManager.findFragmentByTag(listViewTag) as SettingDragableFragment).categoryAdapter.setDataChangedListener(object : DiscussionCategoryAdapter.DataChangedListener{
            override fun onDataChanged(isDataChanged: Boolean) {
                if (isDataChanged) {
                    saveView.visibility = View.VISIBLE
                }
            }
        })
    }


    /**
     * newCategory is null for a plain save (progress dialog shown) and non-null when adding during
     * unsaved edits (no dialog); the callbacks branch on that.
     */
    private fun uploadCategories(list: ArrayList<GetDiscussionCategoryResponse.DiscussionCategoryEntry>, newCategory: GetDiscussionCategoryResponse.DiscussionCategoryEntry?) {
        DiscussionCategoryManager.instance.addCategories(context!!, list, object : CategoryAddListener {
            override fun onSuccess(discussionList: List<GetDiscussionCategoryResponse.DiscussionCategoryEntry>) {
                // The adapter gets its own copy of the server's list.
                val entries = ArrayList<GetDiscussionCategoryResponse.DiscussionCategoryEntry>()
                entries.addAll(discussionList)
                val fragment = activity?.supportFragmentManager?.findFragmentByTag(listViewTag) as SettingDragableFragment?
                if (fragment == null) {
                    saveToDatabase(discussionList)
                    return
                }
                // Clearing before adding replaces local order and ids with the server's version.
                fragment.categoryAdapter.removeAll()
                fragment.categoryAdapter.addItems(entries)
                saveToDatabase(discussionList)
                if (newCategory == null) {
                    progressDialog.dismiss()
                } else {
                    fragment.categoryAdapter.addItem(newCategory)
                }
                // Clicks are re-enabled, but visibility returns only through the data-changed
                // listener.
                saveView.isClickable = true
            }

            override fun onFailure(code: Int, errorMsg: String) {
                if (isAdded) {
                    val string = when (code) {
                        // HTTP 400 is reported with the same too-many-categories message as the
                        // local limit.
                        400 -> getString(R.string.discussion_category_more_99)
                        else -> getString(R.string.common)
                    }
                    toast(string)
                }
                // The Elvis form calls dismiss only when newCategory is null, matching where
                // progressDialog was shown.
                newCategory ?: progressDialog.dismiss()
                saveView.isClickable = true
            }

            override fun onError(massage: String) {
                var message = massage
                // The fallback text is used only while attached; otherwise the original message is
                // shown.
                if (TextUtils.isEmpty(message) && isAdded) {
                    message = getString(R.string.common)
                }
                toast(message)
                newCategory ?: progressDialog.dismiss()
                saveView.isClickable = true
            }
        })
    }

    /**
     * Converts server entries to database rows, mapping isInherent to 1 or 0, then writes them off
     * the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private fun saveToDatabase(list: List<GetDiscussionCategoryResponse.DiscussionCategoryEntry>) {
        val infos = ArrayList<DiscussionCategoryInfo>()
        val size = list.size
        for (i in 0 until size) {
            val info = DiscussionCategoryInfo()
            info.categoryId = list[i].categoryId
            info.name = list[i].name
            info.sort = list[i].sort
            info.discussionIds = list[i].discussionIds
            if (list[i].isInherent) {
                info.inherent = 1
            } else {
                info.inherent = 0
            }
            infos.add(info)
        }

        val saveTask = SaveCategoriesTask(infos)
        // Runs on the shared pool from ThreadPoolHolder rather than AsyncTask's default serial
        // executor.
        saveTask.executeOnExecutor(ThreadPoolHolder.getExecutor())
    }

    /**
     * A nested (non-inner) class, so it holds only the row list and no reference to the fragment.
     */
    private class SaveCategoriesTask(private val list: ArrayList<DiscussionCategoryInfo>) : AsyncTask<Void, Void, Boolean>() {

        override fun doInBackground(vararg params: Void): Boolean? {
            return saveInBackground(*params)
        }

        override fun onPostExecute(result: Boolean?) {
            return onSaveResult(result)
        }

        protected fun saveInBackground(vararg params: Void): Boolean? {
            // hasTable is called before the insert on the same worker thread.
            DiscussionCategoryInfoDao.instance.hasTable()
            return DiscussionCategoryInfoDao.instance.insertInfoList(list)
        }

        /**
         * The insert result is received on the main thread but nothing acts on it.
         */
        protected fun onSaveResult(result: Boolean?) {
        }
    }
}

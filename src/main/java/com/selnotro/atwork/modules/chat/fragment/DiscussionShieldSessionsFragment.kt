/*
 * Hosts a discussion-category screen whose list lives in a separate fragment, and switches the
 * title bar between a normal mode and a reorder mode. On first creation it adds a data fragment
 * and the list fragment to the activity's fragment manager, and every click handler later finds
 * the list fragment again by its tag. The sort icon puts the list into reorder mode. Close leaves
 * that mode and reloads at once, while save leaves it but reloads only after the list reports a
 * successful sync. Views must be bound by initViews before onViewCreated, because the lateinit
 * views are read there.
 */
package com.selnotro.atwork.modules.chat.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.selnotro.atwork.R
import com.selnotro.atwork.infrastructure.model.Session
import com.selnotro.atwork.modules.discussionCategory.activity.DiscussionCategorySetting
import com.selnotro.atwork.modules.discussionCategory.adapter.DiscussionCategoryAdapter2
import com.selnotro.atwork.modules.discussionCategory.fragment.CategoryDataFragment
import com.selnotro.atwork.modules.discussionCategory.fragment.DiscussionCategoryChildFragment as ExpandableDraggableFragment
import com.selnotro.atwork.support.BaseFragment

class DiscussionShieldSessionsFragment : BaseFragment() {
    private lateinit var titleText: TextView

    private lateinit var settingIcon: ImageView

    private lateinit var sortIcon: ImageView

    private lateinit var saveText: TextView

    private lateinit var closeIcon: ImageView

    private lateinit var backIcon: ImageView

    /**
     * The tags are the only link to the two added fragments, and every handler looks up the list
     * by listViewTag, so renaming one means updating all lookups.
     */
    private val dataProviderTag: String = "data provider"

    private val listViewTag: String = "list view"

    private val sessions = arrayListOf<Session>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_discussion_shield_sessions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // titleText is lateinit, so this throws unless initViews has already assigned it.
        titleText.setText(R.string.discussion_helper)

        // Fragments are added only on a fresh start, because after recreation the fragment manager
        // restores them itself and adding them again would put duplicates under the same tags.
        if (savedInstanceState == null && activity != null) {
            // CategoryDataFragment is added without a container, so it gets no place in the
            // layout; the list fragment goes into R.id.container.
            activity!!.supportFragmentManager.beginTransaction()
                    .add(CategoryDataFragment(), dataProviderTag).commit()
            activity!!.supportFragmentManager.beginTransaction()
                    .add(R.id.container, ExpandableDraggableFragment(), listViewTag).commit()
        }

        registerListener()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initViews(view: View) {
        // The !! makes a missing view id fail right here instead of at a later lateinit read.
        backIcon = view.findViewById<ImageView>(R.id.title_bar_common_back)!!
        titleText = view.findViewById<TextView>(R.id.title_bar_common_title)!!
        settingIcon = view.findViewById<ImageView>(R.id.iv_setting)!!
        sortIcon = view.findViewById<ImageView>(R.id.iv_sort)!!
        saveText = view.findViewById<TextView>(R.id.tvSave)!!
        closeIcon = view.findViewById<ImageView>(R.id.title_bar_common_close)!!
    }

    override fun onBackPressed(): Boolean {
        finish()
        return false
    }

    private fun initData() {

    }

    private fun registerListener() {
        // Close leaves reorder mode: it restores the normal title-bar icons, hides sessions and
        // reloads categories immediately.
        closeIcon.setOnClickListener {
            closeIcon.visibility = View.GONE
            saveText.visibility = View.GONE
            settingIcon.visibility = View.VISIBLE
            backIcon.visibility = View.VISIBLE
            sortIcon.visibility = View.VISIBLE
            titleText.setText(R.string.discussion_helper)
            // The cast throws if nothing with listViewTag is attached, for example when a click
            // arrives before the add transaction has run, and activity!! throws when the fragment
            // is detached.
            val discussionCategoryChildFragment = activity!!.supportFragmentManager.findFragmentByTag(listViewTag) as ExpandableDraggableFragment
            discussionCategoryChildFragment.setShowSessions(false)
            discussionCategoryChildFragment.loadCategories()
        }
        // Save resets the title bar the same way as close, but it reloads categories only through
        // the sync callback.
        saveText.setOnClickListener {
            closeIcon.visibility = View.GONE
            saveText.visibility = View.GONE
            settingIcon.visibility = View.VISIBLE
            backIcon.visibility = View.VISIBLE
            sortIcon.visibility = View.VISIBLE
            titleText.setText(R.string.discussion_helper)
            val discussionCategoryChildFragment = activity!!.supportFragmentManager.findFragmentByTag(listViewTag) as ExpandableDraggableFragment
            discussionCategoryChildFragment.setShowSessions(false)
            // reload the categories once the new order has been synced
            discussionCategoryChildFragment.setChildClickListener(object : DiscussionCategoryAdapter2.OnSyncListener {

                override fun onSyncFinished(isSuccess: Boolean) {
                    // If the sync fails, nothing is reloaded and the list keeps what it shows.
                    if (isSuccess) {
                        discussionCategoryChildFragment.loadCategories()
                    }
                }
            })
        }
        backIcon.setOnClickListener {
            onBackPressed()
        }
        // Sort does the reverse of close's visibility changes, swaps in the move title and makes
        // the list show sessions.
        sortIcon.setOnClickListener {
            closeIcon.visibility = View.VISIBLE
            saveText.visibility = View.VISIBLE
            settingIcon.visibility = View.GONE
            backIcon.visibility = View.GONE
            sortIcon.visibility = View.GONE
            titleText.setText(R.string.discussion_category_move)
            val discussionCategoryChildFragment = activity!!.supportFragmentManager.findFragmentByTag(listViewTag) as ExpandableDraggableFragment
            discussionCategoryChildFragment.setShowSessions(true)

        }
        settingIcon.setOnClickListener {
            val discussionCategoryChildFragment = activity!!.supportFragmentManager.findFragmentByTag(listViewTag) as ExpandableDraggableFragment
            discussionCategoryChildFragment.setShouldScrollToTop(true)

            val context = activity
            if (context != null) {
                val intent =
                        DiscussionCategorySetting.createIntent(
                                context
                        )
                startActivity(intent)
            }
        }
    }
}

/*
 * Hosts DiscussionCategorySettingFragment as the one fragment of a SingleFragmentActivity.
 * createIntent builds an explicit intent with no extras, and createFragment sets no arguments on
 * the fragment.
 */
package com.selnotro.atwork.modules.discussionCategory.activity

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment

import com.selnotro.atwork.modules.discussionCategory.fragment.DiscussionCategorySettingFragment
import com.selnotro.atwork.support.SingleFragmentActivity

class DiscussionCategorySetting : SingleFragmentActivity() {

    override fun createFragment(): Fragment {
        return DiscussionCategorySettingFragment()
    }

    companion object {

        fun createIntent(context: Context): Intent {
            val intent = Intent(context, DiscussionCategorySetting::class.java)
            return intent
        }
    }
}

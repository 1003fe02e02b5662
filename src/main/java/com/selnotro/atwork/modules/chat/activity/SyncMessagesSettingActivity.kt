/*
 * Builds one radio button per period in DURATIONS, plus a switch for syncing. Each control loads
 * its value from KeyboardHeightStore and writes back on every tap, with no separate save step. The
 * periods stay disabled while the switch is off.
 */
package com.selnotro.atwork.modules.chat.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.selnotro.atwork.R
import com.selnotro.atwork.infrastructure.shared.KeyboardHeightStore
import com.selnotro.atwork.support.AtworkBaseActivity

/**
 * The message-sync settings the login screens link to: whether the user's data syncs when logging
 * in, and its period in days (0: every login), kept where the login reads them (KeyboardHeightStore).
 */
class SyncMessagesSettingActivity : AtworkBaseActivity() {

    companion object {
        fun getIntent(context: Context): Intent = Intent(context, SyncMessagesSettingActivity::class.java)

        /** The periods offered, in days. */
        private val DURATIONS = intArrayOf(0, 1, 3, 7, 30)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sync_messages_setting)
        findViewById<TextView>(R.id.title_bar_common_title)!!.setText(R.string.sync_messages_setting)
        findViewById<View>(R.id.title_bar_common_back)!!.setOnClickListener { finish() }
        val durations = findViewById<RadioGroup>(R.id.sync_duration_group)!!
        for (days in DURATIONS) {
            val button = RadioButton(this)
            // RadioGroup tracks its checked child by view id, so each button needs a unique id for
            // the group to stay single-choice.
            button.id = View.generateViewId()
            button.text = if (0 == days) getString(R.string.sync_every_login) else resources.getQuantityString(R.plurals.sync_duration_days, days, days)
            // If the stored period is none of these values, no button starts checked.
            button.isChecked = days == KeyboardHeightStore.getSyncDuration(this)
            button.setOnClickListener { KeyboardHeightStore.setSyncDuration(this, days) }
            durations.addView(button)
        }
        val syncSwitch = findViewById<CompoundButton>(R.id.sync_messages_switch)!!
        // Only a stored 1 means on; any other value shows the switch off.
        syncSwitch.isChecked = 1 == KeyboardHeightStore.getSyncUserDataMode(this)
        // Applied once with the loaded state, because the listener below fires only on later
        // changes.
        enable(durations, syncSwitch.isChecked)
        syncSwitch.setOnCheckedChangeListener { _, checked ->
            KeyboardHeightStore.setSyncUserDataMode(this, if (checked) 1 else 0)
            enable(durations, checked)
        }
    }

    /** The period is chosen only while the sync is on. */
    private fun enable(durations: RadioGroup, enabled: Boolean) {
        // Disabling the RadioGroup alone would leave its buttons clickable, so each child is
        // disabled.
        for (i in 0 until durations.childCount) {
            durations.getChildAt(i).isEnabled = enabled
        }
    }
}

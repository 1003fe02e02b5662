package com.selnotro.atwork.modules.chat.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.selnotro.atwork.R
import com.selnotro.atwork.support.AtworkBaseActivity

/**
 * The message-sync settings page the login screens link to, shown by its title.
 */
class SyncMessagesSettingActivity : AtworkBaseActivity() {

    companion object {
        fun getIntent(context: Context): Intent = Intent(context, SyncMessagesSettingActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = TextView(this)
        title.setText(R.string.sync_messages_setting)
        setContentView(title)
    }
}

/*
 * Shows one switch that turns the floating action button on web pages on or off, and keeps the
 * choice in a private SharedPreferences file. isEnabled reads that file from any context. onCreate
 * binds the switch to the same file name and key, so the screen and other readers see one value.
 */
package com.selnotro.atwork.modules.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selnotro.atwork.R
import com.selnotro.atwork.component.WorkplusSwitchCompat
import com.selnotro.atwork.support.AtworkBaseActivity

/**
 * Whether web pages show the floating action button (from the settings menu); kept on this
 * device.
 */
class WebviewFloatActionSettingActivity : AtworkBaseActivity() {

    companion object INSTANCE {
        private const val SP_NAME = "webview_float_action"
        private const val KEY_ENABLED = "enabled"

        fun createIntent(context: Context): Intent = Intent(context, WebviewFloatActionSettingActivity::class.java)

        /**
         * An unset key reads as true, so the button counts as enabled until the user switches it
         * off once.
         */
        fun isEnabled(context: Context): Boolean =
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview_float_action_setting)
        findViewById<TextView>(R.id.title_bar_common_title)!!.setText(R.string.webview_float_action_helper)
        findViewById<View>(R.id.title_bar_common_back)!!.setOnClickListener { finish() }
        val switch = findViewById<WorkplusSwitchCompat>(R.id.webview_float_action_switch)!!
        switch.isChecked = isEnabled(this)
        // The handler calls toggle before reading isChecked, so the value saved is the state after
        // the tap; apply writes it asynchronously.
        switch.setOnClickNotPerformToggle {
            switch.toggle()
            getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, switch.isChecked).apply()
        }
    }
}

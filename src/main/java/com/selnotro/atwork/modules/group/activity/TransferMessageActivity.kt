package com.selnotro.atwork.modules.group.activity

import android.content.Context
import android.content.Intent
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction
import com.selnotro.atwork.support.AtworkBaseActivity

/**
 * Forwards messages to the chosen sessions. A thin host so far: the groups issue gives it its
 * screen.
 */
class TransferMessageActivity : AtworkBaseActivity() {

    companion object {
        const val DATA_TRANSFER_MESSAGE_CONTROL_ACTION = "DATA_TRANSFER_MESSAGE_CONTROL_ACTION"

        fun newIntent(context: Context, action: TransferMessageControlAction): Intent {
            return Intent(context, TransferMessageActivity::class.java)
                .putExtra(DATA_TRANSFER_MESSAGE_CONTROL_ACTION, action)
        }
    }
}

package com.selnotro.atwork.modules.group.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.selnotro.atwork.R
import com.selnotro.atwork.infrastructure.model.Session
import com.selnotro.atwork.infrastructure.model.SessionType
import com.selnotro.atwork.infrastructure.model.discussion.Discussion
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage
import com.selnotro.atwork.modules.chat.model.SessionBuilder
import com.selnotro.atwork.modules.chat.sender.ChatMessageSender
import com.selnotro.atwork.modules.chat.session.SessionManager
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction
import com.selnotro.atwork.modules.group.module.UserSelectControlAction
import com.selnotro.atwork.support.AtworkBaseActivity
import com.selnotro.atwork.utils.ToastUtil
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Forwards messages to a chosen session: the sessions list; a tap sends a copy of each message to
 * that session and closes the screen. Its "pick contacts and groups" row opens the contact picker
 * (with the forward as its handler, so groups may be picked too) and forwards to each pick.
 */
class TransferMessageActivity : AtworkBaseActivity() {

    companion object {
        const val DATA_TRANSFER_MESSAGE_CONTROL_ACTION = "DATA_TRANSFER_MESSAGE_CONTROL_ACTION"
        private const val REQUEST_SELECT_CONTACTS = 1

        @JvmStatic
        fun newIntent(context: Context, action: TransferMessageControlAction): Intent {
            return Intent(context, TransferMessageActivity::class.java)
                .putExtra(DATA_TRANSFER_MESSAGE_CONTROL_ACTION, action)
        }

        /** A new message with the same content as message (its envelope is filled when sent). */
        private fun copyOf(message: ChatPostMessage): ChatPostMessage {
            val bytes = ByteArrayOutputStream()
            ObjectOutputStream(bytes).use { it.writeObject(message) }
            return ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() as ChatPostMessage }
        }
    }

    private lateinit var sessions: List<Session>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_message)
        val action = intent.getSerializableExtra(DATA_TRANSFER_MESSAGE_CONTROL_ACTION) as TransferMessageControlAction
        findViewById<TextView>(R.id.title_bar_common_title)!!.setText(R.string.transfer_choose_session)
        findViewById<View>(R.id.title_bar_common_back)!!.setOnClickListener { finish() }
        sessions = SessionManager.getInstance().sessions
        // or to contacts and groups picked in the contact picker
        findViewById<View>(R.id.tv_transfer_select_contacts)!!.setOnClickListener {
            val select = UserSelectControlAction().setSelectToHandleAction(action)
            startActivityForResult(UserSelectActivity.createIntent(this, select), REQUEST_SELECT_CONTACTS)
        }
        val list = findViewById<ListView>(R.id.lw_transfer_sessions)!!
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, sessions.map { it.name ?: it.identifier })
        list.setOnItemClickListener { _, _, position, _ ->
            val session = sessions[position]
            for (message in action.sendMessageList) {
                ChatMessageSender.sendMessage(ChatMessageSender.prepare(copyOf(message), session))
            }
            ToastUtil.showToast(R.string.transfer_sent)
            finish()
        }
    }

    /** Each picked contact or group gets a copy of each message in its session. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (REQUEST_SELECT_CONTACTS != requestCode || RESULT_OK != resultCode) {
            return
        }
        val action = intent.getSerializableExtra(DATA_TRANSFER_MESSAGE_CONTROL_ACTION) as TransferMessageControlAction
        for (item in UserSelectActivity.SelectedUserStore.getSelectedUsers()) {
            val type = if (item is Discussion) SessionType.Discussion else SessionType.User
            val session = SessionManager.getInstance().saveSession(SessionBuilder.create(type, item))
            for (message in action.sendMessageList) {
                ChatMessageSender.sendMessage(ChatMessageSender.prepare(copyOf(message), session))
            }
        }
        ToastUtil.showToast(R.string.transfer_sent)
        finish()
    }
}

package com.selnotro.atwork.modules.group.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.selnotro.atwork.R
import com.selnotro.atwork.infrastructure.model.Session
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage
import com.selnotro.atwork.modules.chat.sender.ChatMessageSender
import com.selnotro.atwork.modules.chat.session.SessionManager
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction
import com.selnotro.atwork.support.AtworkBaseActivity
import com.selnotro.atwork.utils.ToastUtil
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Forwards messages to a chosen session: the sessions list; a tap sends a copy of each message to
 * that session and closes the screen.
 */
class TransferMessageActivity : AtworkBaseActivity() {

    companion object {
        const val DATA_TRANSFER_MESSAGE_CONTROL_ACTION = "DATA_TRANSFER_MESSAGE_CONTROL_ACTION"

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
        findViewById<android.view.View>(R.id.title_bar_common_back)!!.setOnClickListener { finish() }
        sessions = SessionManager.getInstance().sessions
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
}

/*
 * Shows an app's message history as a paged list, fetching ten messages per request through
 * MessageApi and appending them to a list the adapter reads directly. onViewCreated builds the
 * adapter and listeners, then onActivityCreated requests the first page behind a loading dialog,
 * and the adapter's load-more callback requests each following page. Tapping a row dispatches by
 * message type: images, micro videos and image files open the image switcher from a static list
 * rebuilt from loaded messages, other files open a dialog, articles open their first article, and
 * voice messages toggle playback and redraw their row.
 */
package com.selnotro.atwork.modules.chat.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.selnotro.atwork.AtworkApplication
import com.selnotro.atwork.R
import com.selnotro.atwork.api.sdk.message.MessageApi
import com.selnotro.atwork.api.sdk.message.model.MessageHistoryRequest
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager
import com.selnotro.atwork.component.LoadingDialog
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter
import com.selnotro.atwork.component.recyclerview.BaseViewHolder
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleChatMessage
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMedia
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BaseChatMessage
import com.selnotro.atwork.infrastructure.utils.Logger
import com.selnotro.atwork.modules.bing.listener.VoicePlayListener
import com.selnotro.atwork.modules.chat.activity.MessageHistoryViewAction
import com.selnotro.atwork.modules.chat.adapter.MessageHistoryAdapter
import com.selnotro.atwork.modules.chat.article.ArticleOpener
import com.selnotro.atwork.modules.chat.article.AudioPlayer
import com.selnotro.atwork.modules.chat.component.history.MessageHistoryLoadMoreView
import com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity
import com.selnotro.atwork.modules.voip.util.VoipUtils
import com.selnotro.atwork.support.BaseFragment
import com.selnotro.atwork.utils.ErrorHandleUtil
import com.selnotro.atwork.utils.FileSizeUtils
import com.selnotro.atwork.utils.ToastUtil

/**
 * Registered as the adapter's load-more listener in initData, so the adapter calls
 * onLoadMoreRequested when the list needs its next page.
 */
class MessageHistoryFragment : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var ivBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var rvMessageList: RecyclerView
    private var viewAction: MessageHistoryViewAction? = null
    /**
     * Same instance handed to the adapter, so appending to it and notifying refreshes the list;
     * click positions index straight into it.
     */
    private val messageList = arrayListOf<ChatPostMessage>()
    /**
     * Zero-based index of the last page loaded successfully; it only advances in the load-more
     * success callback.
     */
    private var currentPage = DEFAULT_CURRENT_PAGE
    private var loadingDialog: LoadingDialog? = null

    private lateinit var messageHistoryAdapter: MessageHistoryAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message_history, container, false)
    }

    /**
     * initData must run before registerListener, which sets the item click listener on the adapter
     * that initData creates; the reverse order would hit an uninitialized lateinit.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        setTitle()
        registerListener()
    }

    /**
     * Requests page currentPage, which is 0 at first, so offset 0 and size 10; nothing is
     * requested when viewAction is null.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadingDialog?.show()
        viewAction?.let {
            val messageHistoryRequest = MessageHistoryRequest(
                    toPageOffset(currentPage),
                    PAGE_SIZE,
                    it.getApp().mOrgId,
                    it.getApp().mAppId)
            MessageApi.getMessageHistory(AtworkApplication.baseContext, messageHistoryRequest, object : MessageApi.HistoryCallback {

                override fun onSuccess(historyMessages: MutableList<ChatPostMessage>, count: Int) {
                    loadingDialog?.dismiss()
                    messageList.addAll(historyMessages)
                    messageHistoryAdapter.notifyDataSetChanged()
                    // A reported count below PAGE_SIZE means no further page, e.g. 7 ends loading,
                    // while exactly 10 enables load-more for the next page.
                    if (count < PAGE_SIZE) {
                        messageHistoryAdapter.loadMoreEnd(false)
                    } else {
                        messageHistoryAdapter.setEnableLoadMore(true)
                    }
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    loadingDialog?.dismiss()
                    ErrorHandleUtil.handleError(errorCode, errorMsg)
                }
            })
        }
    }

    override fun initViews(view: View) {
        // The !! makes a missing view fail here instead of at first use.
        ivBack = view.findViewById<ImageView>(R.id.title_bar_common_back)!!
        tvTitle = view.findViewById<TextView>(R.id.title_bar_common_title)!!
        rvMessageList = view.findViewById<RecyclerView>(R.id.rv_message_list)!!
        loadingDialog = LoadingDialog(activity)
    }

    private fun initData() {
        arguments?.let {
            // viewAction stays null without arguments, which disables history requests and article
            // opening.
            viewAction = it.getParcelable("DATA_MESSAGE_HISTORY_VIEW_ACTION")
        }
        messageHistoryAdapter = MessageHistoryAdapter(messageList)
        // rvMessageList must already be assigned by initViews, or this lateinit access throws.
        messageHistoryAdapter.setOnLoadMoreListener(this, rvMessageList)
        messageHistoryAdapter.setLoadMoreView(MessageHistoryLoadMoreView())
        rvMessageList.adapter = messageHistoryAdapter
    }

    private fun setTitle() {
        tvTitle.setText(R.string.history_messages)
    }

    override fun onBackPressed(): Boolean {
        finish()
        // Finishes the host and reports the back press as not consumed.
        return false
    }

    private fun registerListener() {
        ivBack.setOnClickListener {
            onBackPressed()
        }
        messageHistoryAdapter.setOnItemClickListener { _: BaseQuickAdapter<Any, BaseViewHolder>,
                                                       _: View,
                                                       position: Int ->
            val message = messageList[position]
            // Checks run in order and the first matching type wins; message types with no branch
            // ignore the tap.
            when {
                message is ImageChatMessage -> openImageSwitch(message)
                message is FileTransferChatMessage -> handleFileTransfer(message)
                message is ArticleChatMessage -> openArticle(message)
                message is MicroVideoChatMessage -> showImageWithVoipCheck(message)
                message is VoiceChatMessage -> toggleVoicePlaying(message, position)
            }
        }
    }

    private fun toggleVoicePlaying(message: VoiceChatMessage, position: Int) {
        // The play flag on the message is the only playback state kept here and drives the row's
        // appearance.
        if (message.play) {
            stopVoice(message, position)
        } else {
            startVoice(message, position)
        }
    }

    private fun stopVoice(message: VoiceChatMessage, position: Int) {
        AudioPlayer.stopPlaying()
        message.play = false
        messageHistoryAdapter.notifyItemChanged(position)
    }

    private fun startVoice(message: VoiceChatMessage, position: Int) {
        // No playback during a VoIP call; the user gets a toast and the flag stays unchanged.
        if (VoipUtils.isHandlingVoipCall()) {
            ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip)
            return
        }

        // A voice message whose media is still downloading is ignored without feedback.
        if (MediaCenterNetManager.isDownloading(message.getMediaId())) {
            return
        }
        // The flag is set and the row redrawn before playback starts so the row shows as playing
        // at once.
        message.play = true
        messageHistoryAdapter.notifyItemChanged(position)
        AudioPlayer.playChatMessage(AtworkApplication.baseContext, message, object : VoicePlayListener {

            override fun start() {}

            // Clears the flag and redraws the row at the position captured when playback began.
            override fun onPlayFinished(media: BaseChatMessage) {
                message.play = false
                messageHistoryAdapter.notifyItemChanged(position)
            }
        })

    }

    /**
     * Micro videos open in the image switcher, but only outside a VoIP call.
     */
    private fun showImageWithVoipCheck(message: ChatPostMessage) {
        if (VoipUtils.isHandlingVoipCall()) {
            ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip)
            return
        }
        openImageSwitch(message)
    }

    private fun openArticle(message: ArticleChatMessage) {
        viewAction?.let {
            // Opens element 0 of the article list with the app taken from viewAction.
            ArticleOpener.openArticle(activity,
                    it.getApp(),
                    (message.articles)[0])
        }
    }

    private fun handleFileTransfer(message: FileTransferChatMessage) {
        // GIF and static image files are viewed in the image switcher; any other file gets the
        // file dialog.
        if (message.isGifType() || message.isStaticImgType()) {
            openImageSwitch(message)
        } else {
            showFileDialog(message)
        }
    }

    private fun showFileDialog(message: FileTransferChatMessage) {
        FileDialogFragment().let {
            // Passes the sender's user id from FileSizeUtils, the message, and null as the third
            // argument.
            it.setData(FileSizeUtils.getSender(message).mUserId, message, null)
            it.show(childFragmentManager, "FILE_DIALOG")
        }
    }

    private fun openImageSwitch(message: ChatPostMessage) {
        // The static list must be rebuilt first so the index below refers to the current messages.
        collectImageMessages()
        // indexOf is taken after sorting; a message left out of the collection, such as a burn or
        // undone one, gives -1.
        val imagePosition = ImageSwitchInChatActivity.sImageChatMessageList.indexOf(message)
        val intent = Intent().apply {
            putExtra("image_count", imagePosition)
            setClass(AtworkApplication.baseContext, ImageSwitchInChatActivity::class.java)
        }
        startActivity(intent, false)
    }

    // Gathers the images, micro videos and image files that the image switcher can show
    private fun collectImageMessages() {
        // The list is static and shared with ImageSwitchInChatActivity, so it is cleared to drop
        // entries from earlier screens.
        ImageSwitchInChatActivity.sImageChatMessageList.clear()
        messageList.forEach {
            // Burn and undone messages are skipped, and of file messages only GIF or static image
            // files are kept.
            if (!it.isBurn() && !it.isUndo() && (it is ImageChatMessage || it is MicroVideoChatMessage || it is FileTransferChatMessage)) {
                if (it is FileTransferChatMessage) {
                    if (it.isGifType() || it.isStaticImgType()) {
                        ImageSwitchInChatActivity.sImageChatMessageList.add(it)
                    }
                } else {
                    ImageSwitchInChatActivity.sImageChatMessageList.add(it)
                }
            }
        }
        // Sorts by ChatPostMessage's natural ordering, which decides the order the switcher pages
        // through.
        ImageSwitchInChatActivity.sImageChatMessageList.sort()
    }

    override fun onLoadMoreRequested() {
        Logger.e("MessageHistoryFragment  onLoadMoreRequested~~")
        viewAction?.let {
            // Asks for the page after the last loaded one, e.g. currentPage 2 gives offset 30.
            val messageHistoryRequest = MessageHistoryRequest(
                    toPageOffset(currentPage + 1),
                    PAGE_SIZE,
                    it.getApp().mOrgId,
                    it.getApp().mAppId)
            MessageApi.getMessageHistory(AtworkApplication.baseContext, messageHistoryRequest, object : MessageApi.HistoryCallback {

                override fun onSuccess(historyMessages: MutableList<ChatPostMessage>, count: Int) {
                    // Advanced only on success, so after a failure the next request retries the
                    // same page.
                    currentPage++
                    if (count < PAGE_SIZE) {
                        messageHistoryAdapter.loadMoreEnd(false)
                    } else {
                        // A full page lets the adapter request another page later.
                        messageHistoryAdapter.loadMoreComplete()
                    }
                    messageList.addAll(historyMessages)
                    messageHistoryAdapter.notifyDataSetChanged()
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    // Marks the load as failed in the adapter while currentPage stays unchanged.
                    messageHistoryAdapter.loadMoreFail()
                    ErrorHandleUtil.handleError(errorCode, errorMsg)
                }
            })
        }
    }

    /**
     * Converts a zero-based page index to an item offset, e.g. page 3 gives 30.
     */
    private fun toPageOffset(page: Int) = page * PAGE_SIZE

    companion object {

        /**
         * Starting page index, which maps to offset 0.
         */
        const val DEFAULT_CURRENT_PAGE = 0

        /**
         * Used as the requested page size and as the threshold for detecting the last page.
         */
        const val PAGE_SIZE = 10
    }
}

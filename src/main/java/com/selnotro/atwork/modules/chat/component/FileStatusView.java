/*
 * Shows one chat file message and drives its transfer: downloading, resending, cancelling,
 * opening, sharing, forwarding, saving to Dropbox and previewing converted pages online.
 * setChatMessage binds the message and must come first, because nearly every method reads the
 * message it stores. Clicks and transfer callbacks change the message's fileStatus, chatStatus,
 * progress and paths in place. They save these through persistAndNotify or saveChatMessage and
 * redraw through refreshUi, which picks the visible controls from fileStatus, the mIsInTransfer
 * flag, expiry, domain settings and whether the file is on disk. MediaCenterNetManager tracks
 * transfers under the key from getKeyDeliveryId, with FileUploadCallback and FileDownloadCallback
 * as the inner listeners.
 */
package com.selnotro.atwork.modules.chat.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevan.db.service.repository.FileDataDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.dropbox.DropboxCallbacks;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.api.sdk.net.model.UploadRequestBuilder;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.component.viewPager.ViewPagerFixed;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.FileDirectory;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.file.FileOpener;
import com.selnotro.atwork.manager.DropboxManager;
import com.selnotro.atwork.modules.bing.manager.BingManager;
import com.selnotro.atwork.modules.chat.article.ChatMessageHelper;
import com.selnotro.atwork.modules.chat.article.ChatRefresher;
import com.selnotro.atwork.modules.chat.helper.ChatNotifier;
import com.selnotro.atwork.modules.chat.helper.ChatSettings;
import com.selnotro.atwork.modules.chat.service.BingMessageService;
import com.selnotro.atwork.modules.chat.service.ChatMessageService;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.dropbox.adapter.PreviewPagerAdapter;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.util.FileIconResolver;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.modules.group.module.TransferMessageMode;
import com.selnotro.atwork.modules.voip.util.VoipUtils;
import com.selnotro.atwork.utils.FileOpenUtils;
import com.selnotro.atwork.utils.FileTypeUtils;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.watermark.util.WatermarkHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Built from an Activity rather than a plain Context, because the loading dialog, the preview
 * orientation change, the download directory lookup and the Dropbox save result all need the
 * Activity itself.
 */
public class FileStatusView extends LinearLayout {

    /**
     * The labels are static and shared by every instance, so strings reloaded by one view's
     * onResume are what all views show on their next refresh.
     */
    private static String sReDownloadFileText;
    private static String sOpenByOtherAppText;
    private static String sPreviewText;
    private static String sReSendFileText;
    private static String sReSendCancelFileText;
    private static String sFileTitleText;
    private static String sDownloadingText;
    private static String sSendingText;

    static {
        // Runs when the class loads, so AtworkApplication.baseContext must already be set by then.
        sReDownloadFileText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_download_file);
        sOpenByOtherAppText = AtworkApplication.baseContext.getResources().getString(R.string.open_by_other_app);
        sPreviewText = AtworkApplication.baseContext.getResources().getString(R.string.preview);
        sReSendFileText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_send_file);
        sReSendCancelFileText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_send_cancel_file);
        sFileTitleText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_file_title);
        sDownloadingText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_status_downloading);
        sSendingText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_status_sending);
    }

    private Activity mActivity;
    private TextView mReSendView;
    private ProgressBar mProgressBar;
    private ImageView mCancelView;
    private TextView mFileNameView;
    private TextView mOpenWithOthersView;
    private TextView mShareView;
    private TextView mOpenLocalView;
    private ImageView mIconView;
    /**
     * Null when the file is a standalone message; when set, the file is one part of this message,
     * which changes the transfer key and where saves go.
     */
    private MultipartChatMessage mMultipartMessage;
    private TextView mActionTipView;
    private View mProgressGroup;
    private TextView mProgressLabelView;
    private TextView mProgressTextView;
    private ImageView mMoreBtn;
    private View mPreviewGroup;
    private TextView mPreviewOnlineView;
    private View mFileDetailGroup;
    private TextView mPreviewSupportTipView;
    private View mButtonGroup;
    private ViewPagerFixed mPreviewPager;
    private PreviewPagerAdapter mPreviewAdapter;
    /**
     * The message being shown; every status, progress and path change in this view is written to
     * this object and then saved.
     */
    private FileTransferChatMessage mFileMessage;
    private String mSessionId;
    /**
     * Shown while an online preview conversion runs and dismissed by both of its callbacks.
     */
    LoadingDialog mLoadingDialog;
    private View mWatermarkView;
    private List<String> mPreviewPaths;
    /**
     * True when MediaCenterNetManager already reported a download at bind time; the first success
     * or failure callback clears it, and until then progress and button logic treat the file as in
     * transfer whatever fileStatus says.
     */
    private boolean mIsInTransfer;
    private TextView mOverdueTimeView;
    private TextView mOverdueTimeHintView;

    /**
     * initView must run before registerListener, since the listeners are set on the view fields it
     * fills.
     */
    public FileStatusView(Activity activity) {
        super(activity);
        this.setOrientation(LinearLayout.VERTICAL);
        mActivity = activity;
        initView();
        registerListener();
    }

    /**
     * Only the cached strings change; views already showing old text keep it until they are
     * refreshed, and the title, set once in initView, is not set again.
     */
    public void onResume() {
        //在onResume时刷新资源
        sReDownloadFileText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_download_file);
        sOpenByOtherAppText = AtworkApplication.baseContext.getResources().getString(R.string.open_by_other_app);
        sPreviewText = AtworkApplication.baseContext.getResources().getString(R.string.preview);
        sReSendFileText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_send_file);
        sReSendCancelFileText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_send_cancel_file);
        sFileTitleText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_file_title);
        sDownloadingText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_status_downloading);
        sSendingText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_status_sending);
    }

    /**
     * Builds a FileData record from the local path, adds sender, receiver and media id, and
     * inserts it through FileDataDao; when toFileData returns null nothing is stored. A false
     * isDownload leaves the record's flag at whatever toFileData set.
     */
    private void saveFileData(FileTransferChatMessage message, boolean isDownload) {
        FileDirectory.FileDirectoryItem fileDirectoryItem = new FileDirectory.FileDirectoryItem(message.filePath);
        FileData fileData = fileDirectoryItem.toFileData(fileDirectoryItem);
        if (fileData == null) {
            return;
        }

        fileData.from = message.from;
        fileData.to = message.to;
        fileData.mediaId = message.mediaId;
        if (isDownload) {
            fileData.isDownload = 1;
        }
        FileDataDao.getInstance().insertFileData(fileData);
    }

    /**
     * Called on bind and at the end of startSending; it registers the transfer key and adds a
     * FileUploadCallback only while the status reads SENDING.
     */
    private void startUpload() {
        if (FileStatus.SENDING.equals(mFileMessage.fileStatus)) {
            MediaCenterNetManager.registerUpload(getKeyDeliveryId());
            MediaCenterNetManager.addUploadListener(new FileUploadCallback());
        }
    }

    /**
     * Acts when the status is DOWNLOADING or a download was already running at bind time. It
     * resets the entry for the key, adds a callback and records the delivery id as read in the
     * session; both download callbacks remove that id again.
     */
    private void startDownloadIfNeeded() {

        if (FileStatus.DOWNLOADING.equals(mFileMessage.fileStatus) || mIsInTransfer) {
            MediaCenterNetManager.resetDownload(getKeyDeliveryId());
            MediaCenterNetManager.addDownloadCallback(new FileDownloadCallback());
            SessionManager.getInstance().addReadDeliveryId(mSessionId, mFileMessage.deliveryId);
        }
    }

    private void registerListener() {
        mOpenLocalView.setOnClickListener(v -> openLocalFile());

        mMoreBtn.setOnClickListener(this::onMoreClick);

        mReSendView.setOnClickListener(this::onReSendClick);
        mOpenWithOthersView.setOnClickListener(this::onOpenWithOthersClick);
        // Sharing needs a local path, so a click with no path is ignored.
        mShareView.setOnClickListener(v -> {
            if (StringUtils.isEmpty(mFileMessage.filePath)) {
                return;
            }

            shareFile();


        });
        mCancelView.setOnClickListener(this::onCancelClick);


        // Asks DropboxManager to convert the remote media, given by media id and file type, into
        // page images. The loading dialog stays up until one of the callbacks dismisses it.
        mPreviewOnlineView.setOnClickListener(view -> {
            mLoadingDialog.show();
            DropboxManager.getInstance().translateFile(mActivity, mFileMessage.mediaId, mFileMessage.fileType.getString(), new DropboxCallbacks.TranslateListCallback() {
                @Override
                public void onSuccess(List<String> imagePaths) {
                    mLoadingDialog.dismiss();
                    // A null or empty result leaves the details screen unchanged and shows no
                    // message.
                    if (CollectionUtils.isEmpty(imagePaths)) {
                        return;
                    }
                    showPreviewPaths(imagePaths);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    mLoadingDialog.dismiss();
                    // Error code 202401 gets the conversion-failed toast; every other code is
                    // reported as a network error.
                    if (errorCode == 202401) {
                        ToastUtil.showToast(R.string.file_transform_fail);
                        return;
                    }

                    ToastUtil.showToast(R.string.dropbox_network_error);
                }
            });
        });
    }

    //more菜单
    private void onMoreClick(View v) {
        showMorePopup();
    }

    //重新发送或者下载
    private void onReSendClick(View v) {
        // The same button both resends and downloads, chosen by status: the three upload states
        // restart sending, while receive states and SENDED start a download.
        FileStatus status = mFileMessage.fileStatus;
        if (FileStatus.SEND_CANCEL.equals(status) || FileStatus.SEND_FAIL.equals(status) || FileStatus.NOT_SENT.equals(status)) {
            startSending();
            refreshUi();
            // The broadcast carries the message so a receiver elsewhere can attach to the new
            // upload; the action and extra names are the contract with that receiver.
            Intent intent = new Intent("add_sending_listener");
            intent.putExtra("bundle_file_message", mFileMessage);
            LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
            return;
        }

        // SENDED is included because updateButtons shows this button for it only when the local
        // file is gone, where it offers a download.
        if (FileStatus.DOWNLOAD_CANCEL.equals(status) || FileStatus.DOWNLOAD_FAIL.equals(status) || FileStatus.NOT_DOWNLOAD.equals(status) || FileStatus.SENDED.equals(status)) {
            startDownloadTask();
            refreshUi();
            return;
        }

        // Any other status, for example DOWNLOADED, downloads again only when the local file is
        // missing; otherwise the click does nothing.
        if (!fileExists()) {
            startDownloadTask();
            refreshUi();
        }

    }

    //其他APP打开文件
    private void onOpenWithOthersClick(View v) {
        if (StringUtils.isEmpty(mFileMessage.filePath)) {
            return;
        }

        // The suffix check ignores case, so "Setup.APK" also goes to the installer instead of a
        // viewer.
        if (mFileMessage.filePath.toLowerCase().endsWith(".apk")) {
            installApk();
            return;
        }
        // Audio and video files are not opened while a VoIP call is being handled; a toast
        // explains why.
        if (VoipUtils.isHandlingVoipCall() && (FileData.FileType.File_Audio == mFileMessage.fileType || FileData.FileType.File_Video == mFileMessage.fileType)) {
            ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }
        openFileLocal();
    }

    //取消发送/下载文件
    private void onCancelClick(View v) {
        // Nothing is cancelled until the user confirms the dialog.
        new AtworkAlertDialog(getContext(), AtworkAlertDialog.Type.SIMPLE)
                .setContent(R.string.cancel_file_transfer)
                .setOnConfirmListener(this::onCancelConfirm)
                .show();
    }

    /**
     * A sender not in a running transfer goes back to SENDED if the chat was already sent,
     * otherwise to SEND_CANCEL with Not_Send. A receiver, or a message with no send type, that is
     * DOWNLOADING returns to NOT_DOWNLOAD. During a running transfer no status is changed here.
     */
    private void onCancelConfirm(AlertDialogListener listener) {
        MediaCenterNetManager mediaCenterNetManager = new MediaCenterNetManager(AtworkApplication.baseContext);

        // True only for a non-null type other than RECEIVER; a null type falls into the else
        // branch with the receivers.
        if (!ChatSendType.RECEIVER.equals(mFileMessage.chatSendType) && mFileMessage.chatSendType != null) {
            if (ChatSendType.SENDER.equals(mFileMessage.chatSendType) && !mIsInTransfer) {
                if (ChatStatus.Sended.equals(mFileMessage.chatStatus)) {
                    mFileMessage.fileStatus = FileStatus.SENDED;
                } else {
                    mFileMessage.fileStatus = FileStatus.SEND_CANCEL;
                    mFileMessage.chatStatus = ChatStatus.Not_Send;
                }
                persistAndNotify();
            }
        } else {
            if (!mIsInTransfer && FileStatus.DOWNLOADING.equals(mFileMessage.fileStatus)) {
                mFileMessage.fileStatus = FileStatus.NOT_DOWNLOAD;
                persistAndNotify();
            }
        }
        // The cancel request goes out by transfer key in every case, after any status change has
        // already been saved.
        MediaCenterNetManager.cancelDownload(getKeyDeliveryId());
        refreshUi();
    }

    /**
     * Called from setChatMessage only when auto download is on. Unlike onReSendClick, SENDED and
     * the upload failure states fall through to the file check, so such a file is fetched only
     * when it is missing locally.
     */
    private void autoDownloadIfNeeded() {
        FileStatus status = mFileMessage.fileStatus;
        //发送中
        if (FileStatus.SENDING.equals(status)) {
            return;
        }

        //下载中
        if (FileStatus.DOWNLOADING.equals(status)) {
            return;
        }

        //重试下载
        if (FileStatus.DOWNLOAD_CANCEL.equals(status) || FileStatus.DOWNLOAD_FAIL.equals(status) || FileStatus.NOT_DOWNLOAD.equals(status)) {
            startDownloadTask();
            refreshUi();
            return;
        }

        if (!fileExists()) {//文件是否存在
            startDownloadTask();
            refreshUi();
        }

    }

    /**
     * Forward is added only when the domain allows it and Dropbox save only when the session
     * allows it; onPopItemSelected matches forward by its label text and Dropbox by position 1.
     */
    private void showMorePopup() {
        PopUpView popUpView = new PopUpView(getContext());

        if (DomainSettingsManager.getInstance().isForwardEnabled()) {
            popUpView.addItem(R.mipmap.icon_share, R.string.forwarding_item, 0);
        }

        if (ChatSettings.sInstance.isSaveToDropboxAllowed(mSessionId)) {
            popUpView.addItem(R.mipmap.icon_save_dropbox, R.string.save_to_dropbox, 1);
        }

        popUpView.setPopItemOnClickListener((text, position) -> onPopItemSelected(popUpView, text, position));
        popUpView.showAt(mMoreBtn);
    }

    /**
     * Forward is recognised by comparing the clicked text with the forward label, so both must
     * come from the same string resource; it opens the transfer screen in FORWARD mode with this
     * one message.
     */
    private void onPopItemSelected(PopUpView popUpView, String text, int position) {
        if (text.equals(this.getResources().getString(R.string.forwarding_item))) {
            List messages = new ArrayList<>();
            messages.add(mFileMessage);

            TransferMessageControlAction controlAction = new TransferMessageControlAction();
            controlAction.setSendMessageList(messages);
            controlAction.setTransferMessageMode(TransferMessageMode.FORWARD);

            Intent intent = TransferMessageActivity.Companion.newIntent(AtworkApplication.baseContext, controlAction);
            this.getContext().startActivity(intent);
        }
        // The Dropbox save screen is started for result from the Activity with request code 273,
        // so its result goes to that Activity, not to this view.
        if (position == 1) {
            Dropbox item = Dropbox.create(mActivity, mFileMessage);
            Intent intent = SaveToDropboxActivity.createIntent(mActivity, item, mFileMessage);
            mActivity.startActivityForResult(intent, 273);
        }
        // The popup is dismissed after either action, and also after a click that matches neither.
        popUpView.dismiss();
    }

    /**
     * Swaps the details group for a pager over the converted images; being package-private, it can
     * also be called with paths from elsewhere in the package.
     */
    final void showPreviewPaths(List<String> imagePaths) {
        // When the app forces landscape, the Activity may rotate freely while the preview is
        // shown.
        if (AppConfig.isLandscapeForced) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        // The watermark is drawn over mWatermarkView for this session when the domain enables it.
        if (DomainSettingsManager.getInstance().isWatermarkEnabled()) {
            WatermarkHelper.showWatermark(mActivity, mWatermarkView, mSessionId);
        }

        mPreviewPager.setVisibility(VISIBLE);
        mFileDetailGroup.setVisibility(GONE);
        mPreviewPaths = imagePaths;
        // A new adapter is built on each call so the pager shows only the latest list of paths.
        mPreviewAdapter = null;
        mPreviewAdapter = new PreviewPagerAdapter(mActivity, mPreviewPaths);
        mPreviewPager.setAdapter(mPreviewAdapter);

    }

    /**
     * Each of the open, share and install helpers passes the stored path and false to FileOpener
     * and acts on the path handed to its callback rather than on filePath directly.
     */
    private void openFileLocal() {

        FileOpener.getInstance().openFile(mFileMessage.filePath, false, filePath -> {
            FileOpenUtils.openFileWithType(getContext(), filePath, mFileMessage.fileType.getFileType());
        });

    }

    /**
     * Same FileOpener route as openFileLocal, ending in FileOpenUtils.shareFile.
     */
    private void shareFile() {
        FileOpener.getInstance().openFile(mFileMessage.filePath, false, filePath -> {
            FileOpenUtils.shareFile(getContext(), filePath);
        });

    }

    private void openLocalFile() {
        FileOpener.getInstance().openFile(mFileMessage.filePath, false, filePath -> {
            FileTypeUtils.openLocalFile(getContext(), filePath);
        });

    }

    private void installApk() {
        FileOpener.getInstance().openFile(mFileMessage.filePath, false, filePath -> {
            FileOpenUtils.installApk(getContext(), filePath);
        });

    }

    /**
     * Stores the message first, then refreshes the Bing list or the chat list.
     */
    private void persistAndNotify() {
        saveChatMessage();
        notifyChatChanged();
    }


    /**
     * Bing reply messages refresh through BingManager and skip ChatRefresher; a null message
     * refreshes the chat list.
     */
    private void notifyChatChanged() {
        if (mFileMessage != null && mFileMessage.isBingReplyType()) {
            BingManager.refresh();
            return;
        }

        ChatRefresher.refresh();
    }

    /**
     * A standalone Bing reply is saved by BingMessageService and any other standalone message by
     * ChatMessageService as a one-item list. A file inside a multipart message is written back
     * into its parent through ChatMessageHelper, and the Bing check is not made in that case.
     */
    private void saveChatMessage() {
        if (mMultipartMessage == null) {
            if (mFileMessage.isBingReplyType()) {
                BingMessageService.getInstance().saveMessage(AtworkApplication.baseContext, mFileMessage);
            } else {
                ChatMessageService.getInstance().saveMessages(Collections.singletonList(mFileMessage));
            }
        } else {
            ChatMessageHelper.updateMultipartMessage(AtworkApplication.baseContext, mMultipartMessage, mFileMessage);
        }
    }

    /**
     * Order matters: the upload request is queued, then the status becomes SENDING and is saved,
     * and only then does startUpload run, because it attaches the listener only when the status
     * already reads SENDING.
     */
    private void startSending() {
        mFileMessage.progress = 0;
        // Keyed by getKeyDeliveryId so that FileUploadCallback.getMsgId matches the request; the
        // upload is marked retryable.
        UploadRequestBuilder upRequestBuilder = UploadRequestBuilder.newBuilder()
                .setUploadType(MediaCenterNetManager.COMMON_FILE_TYPE)
                .setMsgId(getKeyDeliveryId())
                .setFilePath(mFileMessage.filePath)
                .setRetryable(true);

        MediaCenterNetManager.upload(AtworkApplication.baseContext, upRequestBuilder);

        mFileMessage.fileStatus = FileStatus.SENDING;
        mFileMessage.chatStatus = ChatStatus.Sending;
        persistAndNotify();

        startUpload();
    }

    private void startDownloadTask() {
        // checkDownloadAllowed returns true to stop: a message with no media id cannot be fetched,
        // and it shows a toast saying so.
        if (checkDownloadAllowed()) {
            return;
        }
        mFileMessage.progress = 0;
        mFileMessage.fileStatus = FileStatus.DOWNLOADING;
        // in transfer until onDownloadSuccess marks it Sended again, as the failure path expects
        mFileMessage.chatStatus = ChatStatus.Sending;
        // The downloading state is drawn before saving and before the target file is created.
        refreshUi();

        persistAndNotify();

        // The status is DOWNLOADING by now, so the callback is attached before downloadFile is
        // called.
        startDownloadIfNeeded();

        MediaCenterNetManager manager = new MediaCenterNetManager(AtworkApplication.baseContext);
        // A fresh download file is created from the message name in the configured download
        // directory, and its path replaces filePath, which fileExists and the open actions read
        // later.
        mFileMessage.filePath = FileUtils.createDownloadFile(mFileMessage.name, FileConfigHelper.getInstance().getDownloadDir(mActivity)).filePath;
        manager.downloadFile(mFileMessage.mediaId, getKeyDeliveryId(), mFileMessage.filePath, MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.FILE);
    }


    private boolean checkDownloadAllowed() {
        if (mFileMessage.mediaId == null) {
            ToastUtil.showToast(getResources().getString(R.string.not_allowed_download));
            return true;
        }
        return false;
    }

    /**
     * Inflates the layout into this LinearLayout itself and caches each child; the title is set
     * once from the cached label.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.fragment_file_transfer, this);

        mIconView = (ImageView) rootView.findViewById(R.id.file_transfer_file_icon);
        mFileNameView = (TextView) rootView.findViewById(R.id.file_transfer_file_name);
        mReSendView = (TextView) rootView.findViewById(R.id.file_transfer_re_send);
        mOpenLocalView = (TextView) rootView.findViewById(R.id.file_transfer_open_local);
        mOpenWithOthersView = (TextView) rootView.findViewById(R.id.file_transfer_open_with_others);
        mShareView = (TextView) rootView.findViewById(R.id.file_transfer_share_with_others);
        mActionTipView = (TextView) rootView.findViewById(R.id.tv_action_with_other_tip);
        mProgressLabelView = (TextView) rootView.findViewById(R.id.tv_label_downloading);
        mProgressTextView = (TextView) rootView.findViewById(R.id.file_transfer_download_text);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.file_transfer_download_progress);
        mProgressGroup = rootView.findViewById(R.id.file_transfer_download_progress_view);
        mCancelView = (ImageView) rootView.findViewById(R.id.file_transfer_cancel);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.title_bar_chat_detail_name);
        tvTitle.setText(sFileTitleText);
        mMoreBtn = (ImageView) rootView.findViewById(R.id.title_bar_main_more_btn);
        mMoreBtn.setImageResource(R.mipmap.icon_more_dark);

        mFileDetailGroup = rootView.findViewById(R.id.file_detail_group);
        mButtonGroup = rootView.findViewById(R.id.button_group);
        mPreviewOnlineView = (TextView) rootView.findViewById(R.id.preview_online);
        mPreviewGroup = rootView.findViewById(R.id.file_prieview_group);
        mPreviewSupportTipView = (TextView) rootView.findViewById(R.id.is_support_preview_online);
        mPreviewPager = (ViewPagerFixed) rootView.findViewById(R.id.preview_file_pager);

        mLoadingDialog = new LoadingDialog(mActivity);

        mWatermarkView = rootView.findViewById(R.id.watermark_view);
        mOverdueTimeView = (TextView) rootView.findViewById(R.id.overdue_time);
        mOverdueTimeHintView = (TextView) rootView.findViewById(R.id.overdue_time_hint);

    }

    //动作按钮的文本提示
    private void showActionTip() {
        // The tip is shown only if it already has text; with empty text it stays hidden.
        if (StringUtils.isEmpty(mActionTipView.getText().toString())) {
            return;
        }
        mActionTipView.setVisibility(VISIBLE);
    }

    private void refreshViews() {
        // An expiredTime of 0 or less means no expiry was set, and then the expiry date line stays
        // hidden.
        final boolean isExpireSet = mFileMessage.expiredTime > 0;
        final boolean isExpired = DateUtils.isExpired(DateUtils.getCurrentTime(), mFileMessage.expiredTime);
        // The date line shows only when the file cannot be opened locally, an expiry exists and no
        // local file exists; the hint needs only local opening to fail and the time to have
        // passed.
        mOverdueTimeView.setVisibility(!isFileAvailable() && isExpireSet && !fileExists() ? VISIBLE : GONE);
        mOverdueTimeView.setText(AtworkApplication.getResourceString(R.string.file_expires, DateUtils.formatTime(mFileMessage.expiredTime, "yyyy-MM-dd")));
        mOverdueTimeHintView.setVisibility(!isFileAvailable() && isExpired ? VISIBLE : GONE);

        // Both the tip text and the online preview button follow whether this file type supports
        // online preview.
        mPreviewSupportTipView.setText(FileTypeUtils.isPreviewSupported(mFileMessage.fileType) ? AtworkApplication.getResourceString(R.string.preview_tip) : AtworkApplication.getResourceString(R.string.not_support_preview_online));
        mPreviewOnlineView.setVisibility(FileTypeUtils.isPreviewSupported(mFileMessage.fileType) ? VISIBLE : GONE);

        // The online preview group appears only when the file is not expired, preview is enabled
        // and the file cannot be opened locally.
        if (shouldShowPreviewGroup()) {
            mPreviewGroup.setVisibility(VISIBLE);
        } else {
            mPreviewGroup.setVisibility(GONE);
        }

        // More is hidden when expired, or when neither forwarding nor Dropbox save is allowed,
        // which are the same rules showMorePopup uses, so a visible button never opens an empty
        // menu.
        if (shouldHideMore()) {
            mMoreBtn.setVisibility(View.GONE);
        } else {
            mMoreBtn.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Buttons first, then visibility rules, icon, name and progress; setChatMessage runs
     * refreshViews once more right after this.
     */
    private void refreshUi() {
        updateButtons();
        refreshViews();


        mIconView.setImageResource(FileIconResolver.getIconRes(mFileMessage.fileType));
        mFileNameView.setText(StringUtils.truncateFileName(mFileMessage.name, 40, 10, 18, 15));
        refreshProgress();
    }

    void refreshProgress() {

        // A transfer running since bind counts as in progress even if the saved status says
        // otherwise.
        if (FileStatus.SENDING.equals(mFileMessage.fileStatus) || FileStatus.DOWNLOADING.equals(mFileMessage.fileStatus) || mIsInTransfer) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(mFileMessage.progress);
            // Bytes done are estimated from the percent: size 2,000,000 with progress 25 gives
            // 2,000,000 * 25 / 100 = 500,000.
            updateProgressText((mFileMessage.size * mFileMessage.progress) / 100L);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Any status other than SENDING is labelled as downloading; the text reads "(done/total)" with
     * both sizes formatted by FileUtils.
     */
    private void updateProgressText(long size) {
        StringBuffer sb = new StringBuffer();

        if (FileStatus.SENDING.equals(mFileMessage.fileStatus)) {
            mProgressLabelView.setText(sSendingText);
        } else {
            mProgressLabelView.setText(sDownloadingText);
        }
        sb.append("(" + FileUtils.formatSize(size) + "/" + FileUtils.formatSize(mFileMessage.size) + ")");
        mProgressTextView.setText(sb.toString());
    }

    /**
     * Picks which of the progress group, the resend button and the open and share actions are
     * shown, by fileStatus. Some branches do not return: DOWNLOAD_CANCEL goes on to the later
     * checks, none of which match it, while DOWNLOADED and SEND_CANCEL reach the end of the
     * method.
     */
    private void updateButtons() {

        // A null status is replaced by NOT_DOWNLOAD without touching any view; the new value is
        // not saved here.
        if (mFileMessage.fileStatus == null) {
            mFileMessage.fileStatus = FileStatus.NOT_DOWNLOAD;
            return;
        }

        // A running transfer overrides every stored status: only progress is shown.
        if (mFileMessage.fileStatus.equals(FileStatus.DOWNLOADING) || mIsInTransfer) {
            mProgressGroup.setVisibility(VISIBLE);
            hideActionViews();
            hideResend();
            return;
        }


        // SENDED with no local file is treated like a file never downloaded: the button offers a
        // download and shows the file size.
        if (mFileMessage.fileStatus.equals(FileStatus.NOT_DOWNLOAD) || mFileMessage.fileStatus.equals(FileStatus.DOWNLOAD_FAIL) || (mFileMessage.fileStatus.equals(FileStatus.SENDED) && !fileExists())) {
            mProgressGroup.setVisibility(GONE);
            hideActionViews();
            showResendIfAllowed();

            mReSendView.setText(String.format(AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_download_file), FileUtils.formatSize(mFileMessage.size)));
            return;
        }

        // A cancelled download offers re-download, subject to expiry and the domain resend
        // setting.
        if (FileStatus.DOWNLOAD_CANCEL.equals(mFileMessage.fileStatus)) {
            mProgressGroup.setVisibility(GONE);
            hideActionViews();
            //非过期状态显示重新下载
            showResendIfAllowed();


            mReSendView.setText(sReDownloadFileText);
        }


        // DOWNLOADED shows the actions only while the local file still exists; a deleted file
        // falls back to the download offer.
        if (mFileMessage.fileStatus.equals(FileStatus.DOWNLOADED)) {
            if (!fileExists()) {
                mProgressGroup.setVisibility(GONE);
                hideActionViews();
                //非过期状态显示重新下载
                showResendIfAllowed();
                mReSendView.setText(String.format(AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_download_file), FileUtils.formatSize(mFileMessage.size)));
            } else {
                mProgressGroup.setVisibility(GONE);
                hideResend();
                showActionViews();
            }
        } else if (FileStatus.SEND_CANCEL.equals(mFileMessage.fileStatus)) {
            // A cancelled send needs only non-expiry to offer resending, unlike the download
            // offers, which also need resend enabled in domain settings.
            mProgressGroup.setVisibility(GONE);
            hideActionViews();
            //非过期状态显示重新发送
            showResendIfNotExpired();
            mReSendView.setText(sReSendCancelFileText);
        }

        // NOT_SENT and SEND_FAIL follow the same rules as SEND_CANCEL and differ only in the
        // label.
        if (mFileMessage.fileStatus.equals(FileStatus.NOT_SENT) || mFileMessage.fileStatus.equals(FileStatus.SEND_FAIL)) {
            mProgressGroup.setVisibility(GONE);
            hideActionViews();
            //非过期状态显示重新发送
            showResendIfNotExpired();

            mReSendView.setText(sReSendFileText);
            return;
        }


        if (mFileMessage.fileStatus.equals(FileStatus.SENDING)) {
            mProgressGroup.setVisibility(VISIBLE);
            hideActionViews();
            hideResend();
            return;
        }

        // A sender's file still on disk gets the same open and share actions as a downloaded one.
        if (mFileMessage.fileStatus.equals(FileStatus.SENDED)) {
            if (!fileExists()) {
                mProgressGroup.setVisibility(GONE);
                hideActionViews();
                //非过期状态显示重新下载
                showResendIfAllowed();
                mReSendView.setText(String.format(AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_download_file), FileUtils.formatSize(mFileMessage.size)));
            } else {
                mProgressGroup.setVisibility(GONE);
                showActionViews();
                hideResend();
            }
        }
    }

    /**
     * Never hides the button; when expired it returns and leaves the visibility it already had.
     */
    private void showResendIfNotExpired() {
        if (DateUtils.isExpired(DateUtils.getCurrentTime(), mFileMessage.expiredTime)) {
            return;
        }

        mReSendView.setVisibility(VISIBLE);
    }

    /**
     * Like showResendIfNotExpired, but the domain must also have resend enabled.
     */
    private void showResendIfAllowed() {
        if (DateUtils.isExpired(DateUtils.getCurrentTime(), mFileMessage.expiredTime)) {
            return;
        }

        if (!DomainSettingsManager.getInstance().isResendEnabled()) {
            return;
        }

        mReSendView.setVisibility(VISIBLE);
    }

    private void hideResend() {
        mReSendView.setVisibility(GONE);
    }

    private void hideActionViews() {
        mOpenWithOthersView.setVisibility(GONE);
        mShareView.setVisibility(GONE);
        mOpenLocalView.setVisibility(GONE);
        mActionTipView.setVisibility(GONE);
    }

    /**
     * Open-with and share appear together only when sharing is enabled. The in-app preview button
     * needs a locally openable type that exists on disk, and its label is set from the cached
     * preview text.
     */
    private void showActionViews() {
        if (canShare()) {
            mOpenWithOthersView.setVisibility(View.VISIBLE);
            mShareView.setVisibility(View.VISIBLE);
            showActionTip();
        }

        if (isFileAvailable()) {
            mOpenLocalView.setText(sPreviewText);
            mOpenLocalView.setVisibility(VISIBLE);
        }
    }


    /**
     * Checks the disk on every call; a null or empty path counts as missing.
     */
    private boolean fileExists() {
        if (TextUtils.isEmpty(mFileMessage.filePath)) {
            return false;
        }
        File file = new File(mFileMessage.filePath);
        return file.exists();
    }


    /**
     * Entry point that binds a message. It records whether a download is already running,
     * optionally starts an automatic download, attaches upload or download callbacks for the
     * current status and then draws.
     */
    public void setChatMessage(String sessionId, FileTransferChatMessage fileTransferChatMessage, MultipartChatMessage multipartChatMessage) {
        this.mSessionId = sessionId;
        this.mFileMessage = fileTransferChatMessage;
        this.mMultipartMessage = multipartChatMessage;
        // Queried by the file message's own delivery id.
        mIsInTransfer = MediaCenterNetManager.isDownloading(fileTransferChatMessage.deliveryId);

        if (AppConfig.settings.isAutoDownload()) {
            autoDownloadIfNeeded();
        }

        // Each attaches only for its own state, so a message that is neither sending nor
        // downloading gets no callbacks.
        startUpload();
        startDownloadIfNeeded();
        refreshUi();
        refreshViews();
    }

    /**
     * A file inside a multipart message is keyed as parent and part id joined by an underscore, so
     * parent "m1" and file "f1" give "m1_f1"; a standalone file uses its own id.
     */
    private String getKeyDeliveryId() {
        if (null != mMultipartMessage) {
            return mMultipartMessage.deliveryId + "_" + mFileMessage.deliveryId;
        }
        return mFileMessage.deliveryId;
    }

    private boolean shouldHideMore() {
        if (DateUtils.isExpired(DateUtils.getCurrentTime(), mFileMessage.expiredTime)) {
            return true;
        }
        if (DomainSettingsManager.getInstance().isForwardEnabled()) {
            return false;
        }
        return !ChatSettings.sInstance.isSaveToDropboxAllowed(mSessionId);
    }

    /**
     * Both checks must pass: an openable type that is missing from disk, or a file on disk of a
     * type that cannot be opened locally, gives false.
     */
    private boolean isFileAvailable() {
        if (!FileTypeUtils.canOpenLocally(mFileMessage.filePath)) {
            return false;
        }

        if (!fileExists()) {
            return false;
        }

        return true;
    }

    private boolean canShare() {
        if (!DomainSettingsManager.getInstance().isShareEnabled()) {
            return false;
        }

        return true;
    }


    /**
     * Online preview is offered only when the file cannot be opened locally.
     */
    private boolean shouldShowPreviewGroup() {
        if (DateUtils.isExpired(DateUtils.getCurrentTime(), mFileMessage.expiredTime)) {
            return false;
        }
        if (!DomainSettingsManager.getInstance().isPreviewEnabled()) {
            return false;
        }
        return !isFileAvailable();
    }

    /**
     * Matched to the transfer by getMsgId; it removes itself from MediaCenterNetManager after
     * success or failure, but not on progress.
     */
    public class FileDownloadCallback implements MediaCenterNetManager.DownloadCallback {

        @Override
        public String getMsgId() {
            return getKeyDeliveryId();
        }

        @Override
        public void onDownloadSuccess() {
            if (mIsInTransfer) {
                mIsInTransfer = false;
                // While a transfer was already running, the data arrives at tmpDownloadPath; the
                // old file at filePath is deleted before the temporary file is renamed onto that
                // path. A download started by a file screen writes to filePath itself and has no
                // temporary file to move.
                if (null != mFileMessage.tmpDownloadPath && null != mFileMessage.filePath) {
                    File destFile = new File(mFileMessage.filePath);
                    File fileTemp = new File(mFileMessage.tmpDownloadPath);
                    destFile.delete();
                    fileTemp.renameTo(destFile);
                }
            }
            // Only a DOWNLOADING message moves to DOWNLOADED and Sended; messages with other
            // statuses keep them but are still saved again below.
            if (FileStatus.DOWNLOADING.equals(mFileMessage.fileStatus)) {
                mFileMessage.fileStatus = FileStatus.DOWNLOADED;
                mFileMessage.chatStatus = ChatStatus.Sended;
                saveChatMessage();
            }
            MediaCenterNetManager.removeDownloadCallback(this);

            // Undoes the read delivery id added in startDownloadIfNeeded.
            SessionManager.getInstance().removeReadDeliveryId(mSessionId, mFileMessage.deliveryId);

            // Records the finished file in FileData with the download flag set.
            saveFileData(mFileMessage, true);

            refreshUi();

            // Saves and notifies the chat list again, then reports the file change through
            // ChatNotifier.
            persistAndNotify();
            ChatNotifier.notifyFileChanged(mFileMessage);
        }

        @Override
        public void onDownloadFailed(int errorCode, String errorMsg, boolean notify) {
            //-99 为取消传输
            if (errorCode != -99) {
                // Every failure except a cancel shows a download error toast.
                ToastUtil.showToast(getResources().getString(R.string.download_file_fail));
            }

            // A running transfer only clears the flag. Otherwise a Sending chat status becomes
            // NOT_DOWNLOAD on cancel or DOWNLOAD_FAIL on any other code and is saved; a message
            // whose status is still DOWNLOADING is saved as it is.
            if (mIsInTransfer) {
                mIsInTransfer = false;
            } else {
                if (ChatStatus.Sending.equals(mFileMessage.chatStatus)) {

                    if (errorCode == -99) {
                        mFileMessage.fileStatus = FileStatus.NOT_DOWNLOAD;
                    } else {
                        mFileMessage.fileStatus = FileStatus.DOWNLOAD_FAIL;
                    }
                    mFileMessage.chatStatus = ChatStatus.Not_Send;
                    saveChatMessage();
                }
                if (FileStatus.DOWNLOADING.equals(mFileMessage.fileStatus)) {
                    saveChatMessage();
                }
            }
            // Removing the callback and the read id happens for every failure, in transfer or not.
            MediaCenterNetManager.removeDownloadCallback(this);

            SessionManager.getInstance().removeReadDeliveryId(mSessionId, mFileMessage.deliveryId);

            // The view redraws only when the caller asks through notify; any status saved above is
            // stored either way.
            if (notify) {
                refreshUi();
            }
        }

        /**
         * The value is used as a percent by refreshProgress and is truncated, so 42.9 becomes 42;
         * the chat list is notified but nothing is saved.
         */
        @Override
        public void onDownloadProgress(double progress) {
            mFileMessage.progress = (int) progress;
            notifyChatChanged();
            refreshUi();
        }

    }

    /**
     * Reports itself as a STATUS_VIEW_FILE upload under the same key used to start the upload.
     */
    public class FileUploadCallback implements MediaCenterNetManager.UploadListener {
        @Override
        public String getMsgId() {
            return getKeyDeliveryId();
        }

        @Override
        public MediaCenterNetManager.UploadType getUploadType() {
            return MediaCenterNetManager.UploadType.STATUS_VIEW_FILE;
        }

        /**
         * Stores the returned media id, which later downloads and online preview read, and marks
         * the file SENDED.
         */
        @Override
        public void onUploadSuccess(String mediaId) {
            mFileMessage.mediaId = mediaId;
            mFileMessage.fileStatus = FileStatus.SENDED;
            refreshUi();
            saveFileData(mFileMessage, false);
            persistAndNotify();
        }

        @Override
        public void onUploadFailed(int errorCode, String errorMsg, boolean notify) {

            //-99 为取消传输
            if (errorCode != -99) {
                // Real errors toast, set SEND_FAIL and cancel the upload by key, while a cancel
                // sets SEND_CANCEL; in both cases a chat already Sended keeps its file status.
                ToastUtil.showToast(getResources().getString(R.string.upload_file_error));
                if (!ChatStatus.Sended.equals(mFileMessage.chatStatus)) {
                    mFileMessage.fileStatus = FileStatus.SEND_FAIL;
                }
                MediaCenterNetManager.cancelUpload(getMsgId());
            } else {
                if (!ChatStatus.Sended.equals(mFileMessage.chatStatus)) {
                    mFileMessage.fileStatus = FileStatus.SEND_CANCEL;
                }
            }

            // The chat status drops to Not_Send unless the chat was already Sended.
            if (!ChatStatus.Sended.equals(mFileMessage.chatStatus)) {
                mFileMessage.chatStatus = ChatStatus.Not_Send;
            }
            // Without notify nothing is saved, the session is not marked and the view is not
            // redrawn, so the changes above stay only in memory.
            if (notify) {
                refreshUi();
                SessionManager.getInstance().markSessionNotSent(getKeyDeliveryId());
                persistAndNotify();
            }
        }

        /**
         * Upload progress redraws only this view, while download progress also notifies the chat
         * list.
         */
        @Override
        public void onUploadProgress(double progress) {
            mFileMessage.progress = (int) progress;
            refreshUi();
        }
    }

}

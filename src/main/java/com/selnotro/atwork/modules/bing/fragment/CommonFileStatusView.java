/*
 * Shows the detail screen for one transferred file: its icon, name, progress, the action buttons
 * that fit its transfer status, and an optional online preview pager. The host builds it with an
 * Activity, registers a FileDataUpdateListener, then calls setFileStatusInfo, which stores the
 * shared FileStatusInfo and calls refreshView to redraw everything from that object's status.
 * Click handlers change the same FileStatusInfo (starting or cancelling a download), push the
 * change through the listener and a fragment broadcast, and redraw. The online preview asks
 * DropboxManager to convert the file into image URLs and then swaps the detail group for a pager
 * over those images.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.dropbox.DropboxCallbacks;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.component.viewPager.ViewPagerFixed;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.file.FileOpener;
import com.selnotro.atwork.manager.DropboxManager;
import com.selnotro.atwork.modules.bing.listener.FileDataUpdateListener;
import com.selnotro.atwork.modules.bing.listener.download.DownloadStatusListener;
import com.selnotro.atwork.modules.dropbox.adapter.PreviewPagerAdapter;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.util.FileIconResolver;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.modules.group.module.TransferMessageMode;
import com.selnotro.atwork.modules.voip.util.VoipUtils;
import com.selnotro.atwork.utils.FileOpenUtils;
import com.selnotro.atwork.utils.FileSizeUtils;
import com.selnotro.atwork.utils.FileTypeUtils;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.watermark.util.WatermarkHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonFileStatusView extends LinearLayout {
    /**
     * Labels are read once from the application context when the class loads and are shared by
     * every instance; onResume reads them again.
     */
    private static String reDownloadFileText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_download_file);
    private static String openByOtherAppText = AtworkApplication.baseContext.getResources().getString(R.string.open_by_other_app);
    private static String previewText = AtworkApplication.baseContext.getResources().getString(R.string.preview);
    private static String reSendFileText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_send_file);
    private static String reSendCancelText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_send_cancel_file);
    private static String fileTitleText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_file_title);
    private static String downloadingText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_status_downloading);
    private static String sendingText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_status_sending);
    /**
     * Created in initView with the host Activity and shown while the online-preview request is in
     * flight.
     */
    LoadingDialog loadingDialog;
    private String watermarkContent;
    private FileDataUpdateListener fileDataUpdateListener;
    /**
     * The single model every refresh and click handler reads and writes; it stays null until
     * setFileStatusInfo is called, so no refresh may run before that.
     */
    private FileStatusInfo fileStatusInfo;
    private ImageView mIconView;
    private TextView fileNameView;
    private ImageView cancelButton;
    private TextView actionTipView, supportPreviewOnlineView;
    private ImageView moreButton;
    private View downloadProgressView, fileDetailGroup, buttonGroup, previewGroup, watermarkView;
    private TextView downloadText, reSendView;
    private TextView openWithOthersView, shareWithOthersView, openLocalView, previewOnlineView;
    private ProgressBar progressBar;
    private TextView downloadingLabel;
    private ViewPagerFixed previewPager;
    private PreviewPagerAdapter previewAdapter;
    private List<String> previewPaths;
    private TextView overdueTimeView, overdueTimeHintView;
    private Activity mActivity;

    /**
     * mActivity must be assigned before initView, because initView builds the LoadingDialog from
     * it; listeners are attached last because they need the views initView looks up.
     */
    public CommonFileStatusView(Activity activity) {
        super(activity);
        setOrientation(LinearLayout.VERTICAL);
        this.mActivity = activity;
        initView();
        registerListener();
    }

    /**
     * Re-reads every shared label from the current resources so later refreshes use up-to-date
     * text; the title is set only in initView, so it is not changed here.
     */
    public void onResume() {
        reDownloadFileText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_download_file);
        openByOtherAppText = AtworkApplication.baseContext.getResources().getString(R.string.open_by_other_app);
        previewText = AtworkApplication.baseContext.getResources().getString(R.string.preview);
        reSendFileText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_send_file);
        reSendCancelText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_re_send_cancel_file);
        fileTitleText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_file_title);
        downloadingText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_status_downloading);
        sendingText = AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_status_sending);
    }

    private void registerListener() {
        openLocalView.setOnClickListener(v -> openLocalFile());

        reSendView.setOnClickListener(v -> onReSendClick(v));


        openWithOthersView.setOnClickListener(v -> onOpenWithOthersClick(v));

        shareWithOthersView.setOnClickListener(v -> onShareWithOthersClick(v));

        // The loading dialog is shown before the asynchronous request and dismissed on both the
        // success and the failure path, so it never stays on screen after a reply.
        previewOnlineView.setOnClickListener(v -> {
            //调用文件传输助手预览接口
            loadingDialog.show();
            DropboxManager.getInstance().translateFile(mActivity, fileStatusInfo.getMediaId(), fileStatusInfo.getType().getString(), new DropboxCallbacks.TranslateListCallback() {
                @Override
                public void onSuccess(List<String> picUrls) {
                    loadingDialog.dismiss();
                    // An empty or null URL list leaves the detail view in place without any
                    // message; the dialog has already been dismissed above.
                    if (CollectionUtils.isEmpty(picUrls)) {
                        return;
                    }

                    showPreviewImages(picUrls);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    loadingDialog.dismiss();
                    // One specific error code gets the file-transform failure toast; every other
                    // code is reported as a network error.
                    if (errorCode == 202401) {
                        ToastUtil.showToast(R.string.file_transform_fail);
                    } else {
                        ToastUtil.showToast(R.string.dropbox_network_error);
                    }
                }
            });

        });

        cancelButton.setOnClickListener(v -> onCancelClick(v));

        moreButton.setOnClickListener(v -> showMorePopup());
    }

    /**
     * The same button serves sending and downloading. For the three send-side statuses it only
     * redraws and sends nothing; for the download-side statuses, and for SENDED (whose button
     * reads "download" when the local file is missing), it starts a download first.
     */
    private void onReSendClick(View v) {
        FileStatus fileStatus = fileStatusInfo.getFileStatus();
        if (FileStatus.SEND_CANCEL.equals(fileStatus)
            || FileStatus.SEND_FAIL.equals(fileStatus)
            || FileStatus.NOT_SENT.equals(fileStatus)) {
            refreshView();
        } else if (FileStatus.DOWNLOAD_CANCEL.equals(fileStatus)
            || FileStatus.DOWNLOAD_FAIL.equals(fileStatus)
            || FileStatus.NOT_DOWNLOAD.equals(fileStatus)
            || FileStatus.SENDED.equals(fileStatus)) {
            startDownload();
            refreshView();
        }
    }


    /**
     * An empty path returns without any message. An .apk path, matched case-insensitively, goes to
     * the installer instead of a viewer; audio and video are blocked with a toast while a VoIP
     * call is being handled.
     */
    private void onOpenWithOthersClick(View v) {
        //在第三方应用中打开
        if (StringUtils.isEmpty(fileStatusInfo.getPath())) {
            return;
        }

        if (fileStatusInfo.getPath().toLowerCase().endsWith(".apk")) {
            installApk();
            return;
        }

        if (VoipUtils.isHandlingVoipCall() && (FileData.FileType.File_Audio == fileStatusInfo.getType() || FileData.FileType.File_Video == fileStatusInfo.getType())) {
            ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
        } else {
            openFile();
        }
    }

    private void onShareWithOthersClick(View v) {
        //转发
        if (StringUtils.isEmpty(fileStatusInfo.getPath())) {
            return;
        }
        shareFile();
    }


    /**
     * Cancelling happens only after the user confirms in the alert dialog.
     */
    private void onCancelClick(View v) {
        AtworkAlertDialog cancelFileTransferConfirmDialog = new AtworkAlertDialog(getContext(), AtworkAlertDialog.Type.SIMPLE);
        cancelFileTransferConfirmDialog.setContent(R.string.cancel_file_transfer).setClickListener(alertDialog -> onCancelTransferConfirmed(alertDialog)).show();
    }

    /**
     * Only a DOWNLOADING transfer is reset to NOT_DOWNLOAD and reported to the listener;
     * cancelDownload is called with the key id whatever the status is. The redraw then shows the
     * download button again for the reset case.
     */
    private void onCancelTransferConfirmed(AlertDialogListener alertDialog) {
        MediaCenterNetManager mediaCenterNetManager = new MediaCenterNetManager(AtworkApplication.baseContext);
        if (FileStatus.DOWNLOADING.equals(fileStatusInfo.getFileStatus())) {
            fileStatusInfo.setFileStatus(FileStatus.NOT_DOWNLOAD);
            updateFileData();
        }
        MediaCenterNetManager.cancelDownload(fileStatusInfo.getKeyId());
        refreshView();
    }

    /**
     * Forwarding is always offered with index 0; save-to-Dropbox is added with index 1 only when
     * the config flag is on, and onPopItemClick relies on these indexes.
     */
    private void showMorePopup() {
        PopUpView popUpView = new PopUpView(getContext());
        popUpView.addItem(R.mipmap.icon_share, R.string.forwarding_item, 0);
        if (isDropboxEnabled()) {
            popUpView.addItem(R.mipmap.icon_save_dropbox, R.string.save_to_dropbox, 1);
        }


        popUpView.setPopItemOnClickListener((s, i) -> onPopItemClick(popUpView, s, i));
        popUpView.showAt(moreButton);
    }

    /**
     * The chat message is rebuilt from fileStatusInfo on every click. Forwarding is matched by the
     * item's title string, while the Dropbox item is matched by index 1, so both checks run and at
     * most one of them matches a given item.
     */
    private void onPopItemClick(PopUpView popUpView, String s, int i) {
        FileTransferChatMessage chatMessage = FileTransferChatMessage.getFileTransferChatMessageFromFileStatusInfo(fileStatusInfo);

        if(s.equals(getResources().getString(R.string.forwarding_item))) {
            List messageList = new ArrayList<>();
            messageList.add(chatMessage);

            TransferMessageControlAction action = new TransferMessageControlAction();
            action.setSendMessageList(messageList);
            action.setTransferMessageMode(TransferMessageMode.FORWARD);

            Intent intent = TransferMessageActivity.Companion.newIntent(AtworkApplication.baseContext, action);

            getContext().startActivity(intent);
        }

        if(i == 1) {
            Dropbox dropbox = Dropbox.create(mActivity, chatMessage);
            Intent intent = SaveToDropboxActivity.createIntent(mActivity, dropbox, chatMessage);
            // The request code lets the host Activity pick out this result in onActivityResult.
            mActivity.startActivityForResult(intent, 273);
        }

        // The popup is dismissed after whichever activity was started, and also when neither
        // branch matched.
        popUpView.dismiss();
    }

    /**
     * FileOpener resolves the stored path and hands the resulting path to the callback; every
     * open, share and install action goes through it the same way, differing only in the callback.
     */
    private void openFile() {
        FileOpener.getInstance().openFile(fileStatusInfo.getPath(), false, s -> openFileByPath(s));
    }

    private void openFileByPath(String path) {
        FileOpenUtils.openFileWithType(getContext(), path, fileStatusInfo.getType().getFileType());
    }

    private void shareFile() {
        FileOpener.getInstance().openFile(fileStatusInfo.getPath(), false, s -> shareFileByPath(s));
    }

    private void shareFileByPath(String path) {
        FileOpenUtils.shareFile(getContext(), path);
    }


    private void openLocalFile() {
        FileOpener.getInstance().openFile(fileStatusInfo.getPath(), false, s -> openLocalFileByPath(s));
    }

    private void openLocalFileByPath(String path) {
        FileTypeUtils.openLocalFile(getContext(), path);
    }

    private void installApk() {
        FileOpener.getInstance().openFile(fileStatusInfo.getPath(), false, s -> installApkByPath(s));
    }

    private void installApkByPath(String path) {
        FileOpenUtils.installApk(getContext(), path);
    }

    /**
     * Package-visible so the preview callback can reach it. It allows user-chosen rotation when
     * the app forces landscape, draws the watermark only when the domain enables it, hides the
     * file details, and builds a fresh adapter each time, so a repeated preview replaces the
     * earlier image list.
     */
    final void showPreviewImages(List<String> picUrls) {
        if(AppConfig.isLandscapeForced) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        if (DomainSettingsManager.getInstance().isWatermarkEnabled()) {
            WatermarkHelper.showWatermark(mActivity, watermarkView, watermarkContent);
        }
        previewPager.setVisibility(View.VISIBLE);
        fileDetailGroup.setVisibility(View.GONE);
        this.previewPaths = picUrls;
        previewAdapter = null;
        previewAdapter = new PreviewPagerAdapter(mActivity, previewPaths);
        previewPager.setAdapter(previewAdapter);
    }

    /**
     * checkDownloadAllowed returns true when downloading is refused (no media id), so a true
     * result stops here. The status is set to DOWNLOADING with 0 progress and redrawn before any
     * network work so the progress view appears at once. The callback is registered before
     * downloadFile starts, and the path is stored on the model before the download so later
     * isFileExists checks look at the new file.
     */
    private void startDownload() {
        if (checkDownloadAllowed()) return;
        fileStatusInfo.setProgress(0);
        fileStatusInfo.setFileStatus(FileStatus.DOWNLOADING);
        refreshView();
        BingDetailFragment.broadcastRefreshAttach();
        MediaCenterNetManager.prepareDownload(fileStatusInfo.getKeyId());
        MediaCenterNetManager.addDownloadCallback(new DownloadStatusListener(fileStatusInfo, fileDataUpdateListener));
        MediaCenterNetManager mediaCenterNetManager = new MediaCenterNetManager(AtworkApplication.baseContext);
        String filePath = FileUtils.createDownloadFile(fileStatusInfo.getName(), FileConfigHelper.getInstance().getDownloadDir(mActivity)).filePath;
        fileStatusInfo.setPath(filePath);
        mediaCenterNetManager.downloadFile(fileStatusInfo.getMediaId(), fileStatusInfo.getKeyId(), fileStatusInfo.getPath(), MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.FILE);
    }

    /**
     * Calls the listener unconditionally, so setUpdateFileDataListener must be called before any
     * cancel can reach here.
     */
    private void updateFileData() {
        fileDataUpdateListener.update(fileStatusInfo);
        BingDetailFragment.broadcastRefreshAttach();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout to this LinearLayout, which is why the
        // lookups below use this view's findViewById.
        View view = layoutInflater.inflate(R.layout.fragment_file_transfer, this);
        mIconView = findViewById(R.id.file_transfer_file_icon);
        fileNameView = findViewById(R.id.file_transfer_file_name);
        reSendView = findViewById(R.id.file_transfer_re_send);
        openWithOthersView = findViewById(R.id.file_transfer_open_with_others);
        shareWithOthersView = findViewById(R.id.file_transfer_share_with_others);
        openLocalView = findViewById(R.id.file_transfer_open_local);
        actionTipView = findViewById(R.id.tv_action_with_other_tip);
        downloadingLabel = findViewById(R.id.tv_label_downloading);
        downloadText = findViewById(R.id.file_transfer_download_text);
        progressBar = findViewById(R.id.file_transfer_download_progress);
        downloadProgressView = findViewById(R.id.file_transfer_download_progress_view);
        cancelButton = findViewById(R.id.file_transfer_cancel);
        TextView titleView = findViewById(R.id.title_bar_chat_detail_name);
        titleView.setText(fileTitleText);
        moreButton = findViewById(R.id.title_bar_main_more_btn);
        moreButton.setImageResource(R.mipmap.icon_more_dark);
        fileDetailGroup = findViewById(R.id.file_detail_group);
        buttonGroup = findViewById(R.id.button_group);
        previewOnlineView = findViewById(R.id.preview_online);
        previewGroup = findViewById(R.id.file_prieview_group);
        supportPreviewOnlineView = findViewById(R.id.is_support_preview_online);
        previewPager = findViewById(R.id.preview_file_pager);
        loadingDialog = new LoadingDialog(mActivity);
        watermarkView = findViewById(R.id.watermark_view);

        overdueTimeView = findViewById(R.id.overdue_time);
        overdueTimeHintView = findViewById(R.id.overdue_time_hint);

        // The overdue-time views are always hidden by this screen.
        overdueTimeView.setVisibility(View.GONE);
        overdueTimeHintView.setVisibility(View.GONE);
    }

    /**
     * Only ever makes the tip visible, and only when it has text; hiding it is left to
     * hideActionButtons.
     */
    private void showActionTip() {
        if (!StringUtils.isEmpty(actionTipView.getText().toString())) {
            actionTipView.setVisibility(View.VISIBLE);
        }
    }

    public void setFileStatusInfo(@Nullable String watermarkContent, FileStatusInfo fileStatusInfo) {
        this.watermarkContent = watermarkContent;
        this.fileStatusInfo = fileStatusInfo;
        refreshView();
    }

    /**
     * Requires setFileStatusInfo to have run. Action buttons are refreshed first because
     * refreshActionButtons may replace a null status, which refreshProgress then reads.
     */
    public void refreshView() {
        refreshActionButtons();
        refreshPreviewState();
        mIconView.setImageResource(FileIconResolver.getIconRes(fileStatusInfo.getType()));
        // The numeric arguments are passed unchanged to StringUtils.truncateFileName, which
        // decides how a long name is shortened.
        fileNameView.setText(StringUtils.truncateFileName(fileStatusInfo.getName(), 40, 10, 18, 15));
        refreshProgress();

        if (shouldHideMoreButton()) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The open-local group is shown only when the domain enables local opening and the file can't
     * be opened locally. For example, with the setting on and the file deleted,
     * isSupportedOpenLocal is false, so the group is visible.
     */
    private void refreshPreviewState() {
        supportPreviewOnlineView.setText(FileTypeUtils.isPreviewSupported(fileStatusInfo.getType()) ? AtworkApplication.getResourceString(R.string.preview_tip) : AtworkApplication.getResourceString(R.string.not_support_preview_online));
        previewOnlineView.setVisibility(FileTypeUtils.isPreviewSupported(fileStatusInfo.getType()) ? View.VISIBLE : View.GONE);
        if (shouldShowOpenLocal()) {
            previewGroup.setVisibility(View.VISIBLE);
        } else {
            previewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Progress is treated as a percentage of the file size. For example, a size of 2048 bytes at
     * progress 50 gives 2048 * 50 / 100 = 1024 bytes, shown as done over total. Multiplying before
     * dividing keeps the whole-number result from dropping to 0 for small progress values.
     */
    private void refreshProgress() {
        if (FileStatus.SENDING.equals(fileStatusInfo.getFileStatus()) || FileStatus.DOWNLOADING.equals(fileStatusInfo.getFileStatus())) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(fileStatusInfo.getProgress());
            refreshProgressText(fileStatusInfo.getSize() * fileStatusInfo.getProgress() / 100L);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The label reads "sending" only for SENDING; DOWNLOADING and any other status get the
     * downloading label. The size text has the form "(done/total)".
     */
    private void refreshProgressText(long downloadSize) {
        StringBuffer sb = new StringBuffer();
        if (FileStatus.SENDING.equals(fileStatusInfo.getFileStatus())) {
            downloadingLabel.setText(sendingText);
        } else {
            downloadingLabel.setText(downloadingText);
        }
        sb.append("(" + FileUtils.formatSize(downloadSize) + "/" + FileUtils.formatSize(fileStatusInfo.getSize()) + ")");
        downloadText.setText(sb.toString());
    }

    private void refreshActionButtons() {
        // A null status is replaced with NOT_DOWNLOAD and the buttons are drawn for NOT_DOWNLOAD
        // in this same pass.
        if (fileStatusInfo.getFileStatus() == null) {
            fileStatusInfo.setFileStatus(FileStatus.NOT_DOWNLOAD);
        }
        // Each status branch sets the progress view, the action buttons and the re-send button
        // together, so a redraw never keeps buttons left from an earlier status.
        if (fileStatusInfo.getFileStatus().equals(FileStatus.DOWNLOADING)) {
            // 处于下载过程中
            downloadProgressView.setVisibility(View.VISIBLE);
            hideActionButtons();
            reSendView.setVisibility(View.GONE);
            return;
        }
        if (fileStatusInfo.getFileStatus().equals(FileStatus.NOT_DOWNLOAD)
            || fileStatusInfo.getFileStatus().equals(FileStatus.DOWNLOAD_FAIL)) {
            // 未下载过或下载失败
            downloadProgressView.setVisibility(View.GONE);
            hideActionButtons();
            reSendView.setVisibility(View.VISIBLE);
            reSendView.setText(String.format(AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_download_file), FileUtils.formatSize(fileStatusInfo.getSize())));
            return;
        }
        // This branch has no return, but none of the later checks matches DOWNLOAD_CANCEL, so the
        // result is the same.
        if (FileStatus.DOWNLOAD_CANCEL.equals(fileStatusInfo.getFileStatus())) {
            // 取消下载
            downloadProgressView.setVisibility(View.GONE);
            hideActionButtons();
            reSendView.setVisibility(View.VISIBLE);
            reSendView.setText(reDownloadFileText);
        }
        // A DOWNLOADED file whose local copy is gone is shown exactly like NOT_DOWNLOAD, so the
        // button offers a fresh download.
        if (fileStatusInfo.getFileStatus().equals(FileStatus.DOWNLOADED)) {
            // 已经下载过
            if (!isFileExists()) {
                //文件被删除
                downloadProgressView.setVisibility(View.GONE);
                hideActionButtons();
                reSendView.setVisibility(View.VISIBLE);
                reSendView.setText(String.format(AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_download_file), FileUtils.formatSize(fileStatusInfo.getSize())));
                return;
            }
            downloadProgressView.setVisibility(View.GONE);
            reSendView.setVisibility(View.GONE);
            showDownloadedActions();
            return;
        }
        // As with DOWNLOAD_CANCEL, the later checks don't match SEND_CANCEL, so control passes
        // through them with no further change.
        if (FileStatus.SEND_CANCEL.equals(fileStatusInfo.getFileStatus())) {
            // 取消发送
            downloadProgressView.setVisibility(View.GONE);
            hideActionButtons();
            reSendView.setVisibility(View.VISIBLE);
            reSendView.setText(reSendCancelText);
        }
        if (fileStatusInfo.getFileStatus().equals(FileStatus.NOT_SENT)
            || fileStatusInfo.getFileStatus().equals(FileStatus.SEND_FAIL)) {
            downloadProgressView.setVisibility(View.GONE);
            hideActionButtons();
            reSendView.setVisibility(View.VISIBLE);
            reSendView.setText(reSendFileText);
            return;
        }
        // Sending is the only status that hides the cancel button here; DOWNLOADING leaves its
        // visibility unchanged.
        if (fileStatusInfo.getFileStatus().equals(FileStatus.SENDING)) {
            downloadProgressView.setVisibility(View.VISIBLE);
            hideActionButtons();
            reSendView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            return;
        }
        // A sent file still counts as available only while its local path exists; otherwise the
        // download button appears, and onReSendClick starts a download for SENDED.
        if (fileStatusInfo.getFileStatus().equals(FileStatus.SENDED)) {
            if (!isFileExists()) {
                //文件不存在
                downloadProgressView.setVisibility(View.GONE);
                hideActionButtons();
                reSendView.setVisibility(View.VISIBLE);
                reSendView.setText(String.format(AtworkApplication.baseContext.getResources().getString(R.string.file_transfer_download_file), FileUtils.formatSize(fileStatusInfo.getSize())));
                return;
            }
            downloadProgressView.setVisibility(View.GONE);
            showDownloadedActions();
            reSendView.setVisibility(View.GONE);
        }
    }

    private void hideActionButtons() {
        openWithOthersView.setVisibility(View.GONE);
        shareWithOthersView.setVisibility(View.GONE);
        openLocalView.setVisibility(View.GONE);
        actionTipView.setVisibility(View.GONE);
    }

    /**
     * canForward always returns true, so open-with and share are always shown for an existing
     * local file; the local preview button also needs a type that can be opened locally.
     */
    private void showDownloadedActions() {
        if (canForward()) {
            openWithOthersView.setVisibility(View.VISIBLE);
            shareWithOthersView.setVisibility(View.VISIBLE);
            showActionTip();
        }
        if (isSupportedOpenLocal()) {
            openLocalView.setText(previewText);
            openLocalView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty or null path counts as missing without touching the file system.
     */
    private boolean isFileExists() {
        if (TextUtils.isEmpty(fileStatusInfo.getPath())) {
            return false;
        }
        return new File(fileStatusInfo.getPath()).exists();
    }

    /**
     * Returns true, after a toast, when the media id is empty, meaning the download must not
     * start; returns false otherwise.
     */
    private boolean checkDownloadAllowed() {
        if (StringUtils.isEmpty(fileStatusInfo.getMediaId())) {
            ToastUtil.showToast(getResources().getString(R.string.not_allowed_download));
            return true;
        }
        return false;
    }

    public void setUpdateFileDataListener(FileDataUpdateListener fileDataUpdateListener) {
        this.fileDataUpdateListener = fileDataUpdateListener;
    }

    /**
     * Inverse of isSupportedOpenLocal, gated by the domain setting; false whenever the setting is
     * off.
     */
    private boolean shouldShowOpenLocal() {
        if (DomainSettingsManager.getInstance().isOpenLocalEnabled()) {
            return !isSupportedOpenLocal();
        }
        return false;
    }

    /**
     * True only when the path's type can be opened locally and the file exists.
     */
    private boolean isSupportedOpenLocal() {
        CrashReport.postCatchedException(new Throwable("common woshouldVisibleOpenLocalButton -> isSupportType(mFileTransferChatMessage.filePath): " + FileTypeUtils.canOpenLocally(fileStatusInfo.getPath()) + " isExist: " + isFileExists()));
        return FileTypeUtils.canOpenLocally(fileStatusInfo.getPath()) && isFileExists();
    }

    /**
     * The more menu (forward and Dropbox) is offered only for files marked as sharable.
     */
    private boolean shouldHideMoreButton() {
        return !fileStatusInfo.isSharable();
    }

    private boolean isDropboxEnabled() {
        if (AppConfig.dropboxEnabled) {
            return true;
        }
        return false;
    }

    private boolean canForward() {
        return true;
    }
}

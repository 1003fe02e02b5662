/*
 * Shows one cloud-drive (Dropbox model) entry either as a zoomable image or as a file card, and
 * drives its download, online preview, menu actions and save/delete flows. onViewCreated loads the
 * entry from the arguments and the local DAO, chooses the image or file layout in initData, then
 * wires clicks; most later work is started by clicks and finishes in DropboxManager callbacks that
 * update the shared dropbox field and the views. The dropbox field is replaced by the objects
 * those callbacks return, so later reads see the newest download state and local path. previewMode
 * and translateList are saved with the instance state so the preview pager is rebuilt after
 * recreation.
 */
package com.selnotro.atwork.modules.dropbox.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevan.cache.WatermarkCache;
import com.velbevan.db.service.dao.DropboxDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.dropbox.DropboxCallbacks;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.viewPager.ViewPagerFixed;
import com.selnotro.atwork.infrastructure.permission.CacheStore;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.Watermark;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.voip.DropboxConfig;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.infrastructure.utils.file.FileOpener;
import com.selnotro.atwork.infrastructure.utils.FileSaveUtil;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.utils.ViewUtils;
import com.selnotro.atwork.manager.DropboxManager;
import com.selnotro.atwork.modules.dropbox.adapter.PreviewPagerAdapter;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.MoveToDropboxActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.chat.component.ChatPopupDialog;
import com.selnotro.atwork.modules.file.util.FileIconResolver;
import com.selnotro.atwork.modules.voip.util.VoipUtils;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ImageLoaderUtil;
import com.selnotro.atwork.utils.ImageTypeUtil;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.ViewHelper;
import com.selnotro.atwork.utils.FileOpenUtils;
import com.selnotro.atwork.utils.FileTypeUtils;
import com.selnotro.watermark.util.WatermarkHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 文件 详情 fragment
 */
public class FileDetailFragment extends BaseFragment {

    private View fileDetailLayout;
    private View fileDetailView;
    private View imageDetailLayout;
    private View bottomLayout;
    private View bottomFunctionLayout;
    private View saveToDropboxFunction;
    private View saveToDropboxLine;
    private View moreFunction;
    private View downloadFunction;
    private View sendToContactFunction;
    private View downloadLayout;
    private View openByOtherAppLayout;
    private View watermarkView;
    private ImageView backButton;
    private ImageView moreButton;
    private ImageView fileTypeIcon;
    private ImageView openWithOthersIcon;
    private ImageView downloadIcon;
    private ImageView moreIcon;
    private ImageView sendToContactIcon;
    private ImageView saveIcon;

    private TextView titleText;
    private TextView fileNameText;
    private TextView downloadText;
    private TextView downloadProgressText;
    private TextView downloadPauseText;
    private TextView supportPreviewOnlineText;
    private TextView previewOnlineText;
    private TextView openLocalText;

    private PhotoView photoView;
    private PhotoViewAttacher photoViewAttacher;

    private LoadingDialog loadingDialog;

    private ViewPagerFixed previewPager;


    /**
     * Current entry; it is reassigned from the DAO in loadArguments and from manager callbacks
     * during download, rename and save, so read it fresh rather than caching its fields.
     */
    private Dropbox dropbox;
    /**
     * Page URLs from the last successful online conversion; saved in onSaveInstanceState so the
     * preview can be restored without calling the server again.
     */
    private List<String> translateList = new ArrayList<>();
    private PreviewPagerAdapter previewAdapter;

    /**
     * Operation rights passed in the arguments; DropboxManager.canOperate on it hides the bottom
     * bar, picks the no-right preview tip and gates the long-press menu.
     */
    private DropboxConfig dropboxConfig = new DropboxConfig();
    /**
     * Lookup key for WatermarkCache, filled in loadArguments with the entry's source id and the
     * DROPBOX type; shouldShowWatermark checks the cache with it.
     */
    private Watermark watermark = new Watermark();
    /**
     * Set only by showPreviewPager; it is persisted so onViewStateRestored knows to re-show the
     * pager.
     */
    private boolean previewMode = false;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_detail, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initData and registerListener read the dropbox that loadArguments loads,
        // and initIcons runs last so its visibility changes apply to the views already set up.
        loadArguments();
        initData();
        registerListener();
        initIcons();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancelling first and then calling startDownload restarts the transfer with callbacks
        // from this instance, so the progress and finish updates reach this fragment's views.
        if (Dropbox.DownloadStatus.Downloading.equals(dropbox.mDownloadStatus)) {// 打开界面时 文件处于下载状态后  重新设置回调
            DropboxManager.getInstance().cancelDownload(mActivity, dropbox);
            startDownload();
        } else {
            // Any other status only refreshes the download and open buttons, for example after a
            // file was downloaded elsewhere while this screen was paused.
            updateDownloadState(false);
        }
    }

    @Override
    protected void initViews(View view) {
        fileDetailLayout = view.findViewById(R.id.file_detail_layout);
        backButton = fileDetailLayout.findViewById(R.id.title_bar_chat_detail_back);
        titleText = fileDetailLayout.findViewById(R.id.title_bar_chat_detail_name);
        moreButton = fileDetailLayout.findViewById(R.id.title_bar_main_more_btn);
        moreButton.setVisibility(View.GONE);

        fileTypeIcon = fileDetailLayout.findViewById(R.id.file_type_icon);
        fileNameText = fileDetailLayout.findViewById(R.id.file_name);
        supportPreviewOnlineText = fileDetailLayout.findViewById(R.id.is_support_preview_online);
        previewOnlineText = fileDetailLayout.findViewById(R.id.preview_online);
        openLocalText = fileDetailLayout.findViewById(R.id.file_transfer_open_local);
        bottomFunctionLayout = fileDetailLayout.findViewById(R.id.file_detail_bottom_function);

        openByOtherAppLayout = bottomFunctionLayout.findViewById(R.id.ll_open_by_other_app);
        openWithOthersIcon = bottomFunctionLayout.findViewById(R.id.iv_file_open_with_others);

        downloadIcon = bottomFunctionLayout.findViewById(R.id.iv_file_download);
        downloadFunction = bottomFunctionLayout.findViewById(R.id.download_function);
        downloadText = downloadFunction.findViewById(R.id.download_text);

        sendToContactIcon = bottomFunctionLayout.findViewById(R.id.iv_send_to_contact);
        sendToContactFunction = bottomFunctionLayout.findViewById(R.id.send_to_contact_function);

        saveIcon = bottomFunctionLayout.findViewById(R.id.iv_save);
        saveToDropboxFunction = bottomFunctionLayout.findViewById(R.id.save_to_dropbox_function);
        saveToDropboxLine = bottomFunctionLayout.findViewById(R.id.v_line_save_to_dropbox_function);

        moreIcon = bottomFunctionLayout.findViewById(R.id.iv_more);
        moreFunction = bottomFunctionLayout.findViewById(R.id.more_function);

        downloadLayout = view.findViewById(R.id.file_detail_download_layout);
        downloadProgressText = downloadLayout.findViewById(R.id.download_progress);
        downloadPauseText = downloadLayout.findViewById(R.id.download_pause);

        previewPager = view.findViewById(R.id.preview_image_pager);
        fileDetailView = view.findViewById(R.id.file_detail_view);

        bottomLayout = view.findViewById(R.id.file_detail_bottom_layout);

        imageDetailLayout = view.findViewById(R.id.image_detail_layout);
        photoView = imageDetailLayout.findViewById(R.id.image_photo_view);
        // The attacher adds zoom, tap and long-press handling to the PhotoView; registerListener
        // re-creates it only if it is null.
        photoViewAttacher = new PhotoViewAttacher(photoView);

        loadingDialog = new LoadingDialog(mActivity);

        watermarkView = view.findViewById(R.id.watermark_view);
    }

    private void initIcons() {
        // Each icon is looked up by name at 25dp; when a drawable is not found the layout's
        // default image stays in place.
        int iconSize = DensityUtil.dip2px(getActivity(), 25);

        Drawable saveDrawable = ViewHelper.getDrawableByName(getActivity(), "file_save_to_disk", iconSize);
        Drawable moreDrawable = ViewHelper.getDrawableByName(getActivity(), "file_more", iconSize);
        Drawable sendToContactDrawable = ViewHelper.getDrawableByName(getActivity(), "file_send_to_contact", iconSize);
        Drawable downloadDrawable = ViewHelper.getDrawableByName(getActivity(), "file_download", iconSize);
        Drawable downloadPauseDrawable = ViewHelper.getDrawableByName(getActivity(), "file_pause_download", iconSize);
        Drawable openWithOthersDrawable = ViewHelper.getDrawableByName(getActivity(), "file_open_with_others", iconSize);

        if (null != saveDrawable) {
            saveIcon.setImageDrawable(saveDrawable);
        }
        if (null != moreDrawable) {
            moreIcon.setImageDrawable(moreDrawable);
        }
        if (null != sendToContactDrawable) {
            sendToContactIcon.setImageDrawable(sendToContactDrawable);
        }
        if (null != downloadDrawable) {
            downloadIcon.setImageDrawable(downloadDrawable);
        }
        if (null != downloadPauseDrawable) {
            downloadPauseText.setCompoundDrawablesWithIntrinsicBounds(null, downloadPauseDrawable, null, null);
        }
        if (null != openWithOthersDrawable) {
            openWithOthersIcon.setImageDrawable(openWithOthersDrawable);
        }

        // The save-to-drive button and its divider line are shown or hidden together, following
        // the global AppConfig switch.
        ViewUtils.setVisible(saveToDropboxFunction, AppConfig.dropboxSaveEnabled);
        ViewUtils.setVisible(saveToDropboxLine, AppConfig.dropboxSaveEnabled);
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // The parcel only supplies the file id; the entry is then re-read from DropboxDao so that
        // the local path and download status reflect what is stored on the device.
        dropbox = bundle.getParcelable("INTENT_KEY_DROPBOX_FILE");
        dropbox = DropboxDao.getInstance().queryByFileId(dropbox.mFileId);
        dropboxConfig = (DropboxConfig) bundle.getSerializable("INTENT_KEY_DROPBOX_CONFIG");
        // Touches bottomLayout, so it needs initViews to have bound the views before this call.
        if (!DropboxManager.canOperate(dropboxConfig)) {
            bottomLayout.setVisibility(View.GONE);
        }
        watermark.mSourceId = dropbox.mSourceId;
        watermark.mType = Watermark.Type.DROPBOX;
    }

    private void initData() {
        // updateImageLayout also switches which layout is visible, so this branch decides the
        // whole screen: image viewer or file card.
        if (updateImageLayout()) {
            loadingDialog.show();
            // Images may follow device rotation when the app config allows it; the file card keeps
            // the activity's own orientation.
            if (AppConfig.screenRotationEnabled) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
            // GIFs are shown from a local copy; without one, downloadAndSave fetches the file and
            // then calls loadGifPreview in its success callback.
            if ("gif".equalsIgnoreCase(dropbox.mExtension)) {
                if (!TextUtils.isEmpty(dropbox.mLocalPath) && new File(dropbox.mLocalPath).exists()) {
                    loadGifPreview();
                } else {
                    downloadAndSave(dropbox);
                }
            } else {
                loadRemoteImage();
            }
        } else {
            titleText.setText(R.string.file_detail);
            fileTypeIcon.setBackgroundResource(FileIconResolver.getFileTypeIcon(dropbox.mExtension));
            fileNameText.setText(StringUtils.truncateFileName(dropbox.mFileName, 40, 10, 12, 12));
            // Three tips: files of type File can be previewed online, entries without rights get
            // the no-right text, and all other types get the not-supported text with the preview
            // link hidden.
            if (Dropbox.DropboxFileType.File.equals(dropbox.mDropboxFileType)) {// 文件支持预览
                supportPreviewOnlineText.setText(getString(R.string.preview_tip));
                previewOnlineText.setVisibility(View.VISIBLE);
            } else if (!DropboxManager.canOperate(dropboxConfig)) {// 无权限
                supportPreviewOnlineText.setText(getString(R.string.not_support_preview_online_no_right));
                previewOnlineText.setVisibility(View.GONE);
            } else {
                supportPreviewOnlineText.setText(getString(R.string.not_support_preview_online));
                previewOnlineText.setVisibility(View.GONE);
            }
        }
    }

    private void loadGifPreview() {
        // A path with a gif extension whose content is not detected as GIF falls back to decoding
        // it as a still bitmap.
        if (ImageTypeUtil.isGif(dropbox.mLocalPath)) {
            loadGifInto(photoView, dropbox.mLocalPath);
        } else {
            loadLocalImage();
        }
    }

    private void loadRemoteImage() {
        if (!TextUtils.isEmpty(dropbox.mFileId)) {
            // The image URL is a format template from ApiConfig filled with the domain id, source
            // type, source id, file id and the user's access token, in that order.
            String token = LoginUserInfo.getInstance().getLoginUserAccessToken(mActivity);
            String realUrl = String.format(ApiConfig.getInstance().getDropboxImageUrl(), dropbox.mDomainId, dropbox.mSourceType.toString(), dropbox.mSourceId, dropbox.mFileId, token);

            ImageLoaderUtil.loadImage(realUrl, photoView, ImageLoaderUtil.getDefaultOptions(), new ImageLoaderUtil.ImageLoadCallback() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    loadingDialog.dismiss();
                    showBitmap(bitmap);
                }

                @Override
                public void onImageLoadFailed() {
                    // On a failed network load, a local path lets loadLocalImage try the stored
                    // copy; without one the user gets the timeout toast.
                    if (TextUtils.isEmpty(dropbox.mLocalPath)) {
                        ToastUtil.showToast(R.string.load_image_timeout);
                        loadingDialog.dismiss();
                    } else {
                        loadLocalImage();
                    }
                }
            });
        } else {
            loadLocalImage();
        }
    }

    private void loadLocalImage() {
        // Both failure cases end in the same toast: an empty local path, or a path whose decode
        // returns null.
        if (!TextUtils.isEmpty(dropbox.mLocalPath)) {
            loadingDialog.dismiss();
            Bitmap bitmap = FileSaveUtil.decodeBitmap(dropbox.mLocalPath, false);
            if (null != bitmap) {
                showBitmap(bitmap);
                return;
            }
        }
        ToastUtil.showToast(R.string.load_image_timeout);
        loadingDialog.dismiss();
    }

    private void showBitmap(Bitmap bitmap) {
        // photoView is set to null in onDestroy, so an image callback that arrives after
        // destruction is ignored here.
        if (photoView == null) {
            return;
        }
        photoView.setImageBitmap(bitmap);

        // The watermark overlay is drawn only after the image is set, using the entry's source id.
        if (shouldShowWatermark()) {
            watermarkView.setVisibility(View.VISIBLE);
            WatermarkHelper.showWatermark(mActivity, watermarkView, dropbox.mSourceId);
        }
    }

    private void showMoreMenu() {
        // The image long-press menu comes from the image_detail arrays, while the bottom "more"
        // button in registerListener uses the file_detail arrays.
        String[] data = !DomainSettingsManager.getInstance().isEmailEnabled() ? getResources().getStringArray(R.array.dropbox_image_detail_more_without_email) : getResources().getStringArray(R.array.dropbox_image_detail_more);
        showMenuDialog(data);
    }

    private void showMenuDialog(String[] data) {
        ChatPopupDialog dialog = new ChatPopupDialog();
        Bundle bundle = new Bundle();

        ArrayList<String> lists = new ArrayList<>();
        lists.addAll(Arrays.asList(data));
        // 没有发送邮件, 则移除对应权限
        if (!DomainSettingsManager.getInstance().isEmailEnabled()) {
            lists.remove(getString(R.string.send_email));
        }
        if (!canSaveToPhone()) {
            lists.remove(getString(R.string.save_to_phone));
        }
        bundle.putStringArrayList("DATA_ITEMS_LIST", lists);
        // Builds the dialog title from the name plus extension and adds a dot only when the
        // extension has none; name "report" with "pdf" or with ".pdf" both give "report.pdf".
        StringBuilder sb = new StringBuilder(dropbox.mFileName);
        if(!TextUtils.isEmpty(dropbox.mExtension)){
            if (!dropbox.mExtension.startsWith(".")) {
                sb.append(".");
            }
            sb.append(dropbox.mExtension);
        }
        bundle.putString("DATA_ITEMS_TITLE", sb.toString());
        dialog.setArguments(bundle);

        // Taps that return empty text leave the dialog open; any other text closes it and runs the
        // matching action.
        dialog.setOnClickItemListener(text -> {
            onMenuItemSelected(dialog, text);
        });
        dialog.show(getFragmentManager(), "TEXT_POP_DIALOG");
    }

    private void onMenuItemSelected(ChatPopupDialog dialog, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        dialog.dismiss();
        handleMenuAction(text);
    }

    private boolean canSaveToPhone() {
        // Saving to the phone is allowed when the file config enables it; otherwise it is allowed
        // unless file export is restricted.
        if (AppConfig.fileConfig.isSaveToPhoneEnabled()) {
            return true;
        }

        return !AppConfig.restrictFileExport;
    }

    private void handleMenuAction(String text) {
        // Actions are matched by comparing the tapped text, ignoring case, with the localized menu
        // strings, so menu arrays and these strings must use the same resources.
        if (getString(R.string.send_to_contact).equalsIgnoreCase(text)) {
            DropboxManager.getInstance().sendToContact(mActivity, dropbox);
        } else if (getString(R.string.send_email).equalsIgnoreCase(text)) {
            // Email needs storage permission; the mail is sent once it is granted, and if it is
            // denied the mail is still sent when the denial dialog closes with
            // mShouldHandleDismissEvent set.
            CacheStore.getInstance().requestPermissions(mActivity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    DropboxManager.getInstance().sendEmail(mActivity, FileDetailFragment.this, dropbox);
                }

                @Override
                public void onDenied(String denyTip) {
                    AtworkAlertDialog dialog = KeyboardUtils.createPermissionDeniedDialog(mActivity, denyTip);
                    dialog.setOnDismissListener(dialog1 -> handleDismiss(dialog, dialog1));
                    dialog.show();
                }

                private void handleDismiss(AtworkAlertDialog dialog, DialogInterface dialog1) {
                    if (dialog.mShouldHandleDismissEvent) {
                        DropboxManager.getInstance().sendEmail(mActivity, FileDetailFragment.this, dropbox);
                    }
                }
            });
        } else if (getString(R.string.rename).equalsIgnoreCase(text)) {
            // Rename, move and delete each check hasOperationRight for the entry's source first
            // and stop with their own no-right toast.
            if (!DropboxManager.getInstance().hasOperationRight(mActivity, dropbox, dropbox.mSourceId)) {
                ToastUtil.showToast(R.string.no_right_rename_file);
                return;
            }
            DropboxManager.getInstance().renameFile(mActivity, dropbox);
        } else if (getString(R.string.move).equalsIgnoreCase(text)) {
            if (!DropboxManager.getInstance().hasOperationRight(mActivity, dropbox, dropbox.mSourceId)) {
                ToastUtil.showToast(R.string.no_right_move_file);
                return;
            }
            moveFile(dropbox);
        } else if (getString(R.string.save_to_phone).equalsIgnoreCase(text)) {
            saveToPhone(dropbox);
        } else if (getString(R.string.delete).equalsIgnoreCase(text)) {
            if (!DropboxManager.getInstance().hasOperationRight(mActivity, dropbox, dropbox.mSourceId)) {
                ToastUtil.showToast(R.string.no_right_delete_file);
                return;
            }
            // Delete asks for confirmation; only the confirm button calls deleteFile, and cancel
            // just closes the dialog.
            AtworkAlertDialog atworkAlertDialog = new AtworkAlertDialog(mActivity, AtworkAlertDialog.Type.CLASSIC);
            atworkAlertDialog.setTitleText(R.string.delete_these_files);
            atworkAlertDialog.setContent(R.string.delete_these_files_message);
            atworkAlertDialog.setPositiveText(R.string.ok);
            atworkAlertDialog.setNegativeText(R.string.cancel);
            atworkAlertDialog.setOnCancelClickListener(atworkAlertDialog1 -> dismissDialog(atworkAlertDialog, atworkAlertDialog1));
            atworkAlertDialog.setOnConfirmListener(it -> {
                onDeleteConfirmed(it);
            });
            atworkAlertDialog.show();
        } else if (getString(R.string.file_attr).equalsIgnoreCase(text)) {
            DropboxManager.getInstance().showFileAttribute(this, dropbox);
        }
    }

    private static void dismissDialog(AtworkAlertDialog atworkAlertDialog, AlertDialogListener atworkAlertDialog1) {
        atworkAlertDialog.dismiss();
    }

    private void onDeleteConfirmed(AlertDialogListener it) {
        deleteFile();
    }


    /**
     * 根据是否图片文件变换ui显示
     */
    private boolean updateImageLayout() {
        boolean isImage = false;
        // A null dropbox, as when no arguments were given, is treated as a non-image and shows the
        // file card.
        if (null != dropbox && Dropbox.DropboxFileType.Image.equals(dropbox.mDropboxFileType)) {
            isImage = true;
        }
        fileDetailLayout.setVisibility(isImage ? View.GONE : View.VISIBLE);
        imageDetailLayout.setVisibility(isImage ? View.VISIBLE : View.GONE);
        return isImage;
    }

    /**
     * 注册按钮事件及参数传递
     */
    private void registerListener() {
        this.backButton.setOnClickListener(this::onBackClick);

        this.downloadFunction.setOnClickListener(v -> startDownload());

        this.sendToContactFunction.setOnClickListener(v ->
            DropboxManager.getInstance().sendToContact(mActivity, dropbox)
        );
        this.saveToDropboxFunction.setOnClickListener(this::onSaveToDropboxClick);

        // The email setting is read on every tap, so the menu follows changes made while the
        // screen is open.
        this.moreFunction.setOnClickListener(v -> {
            if (!DomainSettingsManager.getInstance().isEmailEnabled()) {
                showMenuDialog(getResources().getStringArray(R.array.dropbox_file_detail_more_without_email));
            } else {
                showMenuDialog(getResources().getStringArray(R.array.dropbox_file_detail_more));
            }
        });

        this.previewOnlineText.setOnClickListener(this::onPreviewOnlineClick);

        this.downloadPauseText.setOnClickListener(this::onDownloadPauseClick);

        this.openByOtherAppLayout.setOnClickListener(this::onOpenByOtherAppClick);

        this.openLocalText.setOnClickListener(this::onOpenLocalClick);

        // Guards against a missing attacher before the photo listeners are attached.
        if (photoViewAttacher == null) {
            photoViewAttacher = new PhotoViewAttacher(photoView);
        }
        photoViewAttacher.setOnLongClickListener(this::onPhotoLongClick);

        photoViewAttacher.setOnPhotoTapListener(this::onPhotoTap);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onSaveToDropboxClick(View v) {
        saveToDropbox(dropbox);
    }

    private void onPreviewOnlineClick(View v) {
        fetchMediaIdAndPreview();
    }

    private void onDownloadPauseClick(View v) {
        // The same pause control toggles: while downloading it pauses and restores the bottom bar;
        // in any other state it resumes via startDownload.
        if (Dropbox.DownloadStatus.Downloading.equals(dropbox.mDownloadStatus)) {
            ToastUtil.showToast(R.string.pause_download_file);
            DropboxManager.getInstance().pauseDownload(mActivity, dropbox);
            updateDownloadState(false);
        } else {
            startDownload();
        }
    }

    private void onOpenByOtherAppClick(View v) {
        // Works only with a local copy; apk files go to the installer instead of a viewer.
        if (StringUtils.isEmpty(dropbox.mLocalPath)) {
            return;
        }
        if (dropbox.mExtension.endsWith("apk")) {
            FileOpenUtils.installApk(getContext(), dropbox.mLocalPath);
            return;
        }

        FileData.FileType fileType = FileData.getFileTypeByExtension(dropbox.mExtension);
        // Audio and video are blocked while a VoIP call is being handled; every other type goes
        // through FileOpener and then opens with the type mapped from the extension.
        if (VoipUtils.isHandlingVoipCall() && (FileData.FileType.File_Audio == fileType || FileData.FileType.File_Video == fileType)) {
            ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
        } else {
            FileOpener.getInstance().openFile(dropbox.mLocalPath, false, path ->
                openFileByType(fileType, path)
            );
        }
    }

    private void openFileByType(FileData.FileType fileType, String path) {
        FileOpenUtils.openFile(getContext(), path, fileType.getFileType());
    }

    private void onOpenLocalClick(View v) {
        openLocalFile();
    }

    /**
     * Returns true to consume the long press even when the menu is not shown because the entry
     * cannot be operated on.
     */
    private boolean onPhotoLongClick(View v) {
        if (DropboxManager.canOperate(dropboxConfig)) {
            showMoreMenu();
        }
        return true;
    }

    /**
     * A single tap on the image closes the screen, the same as the back button.
     */
    private void onPhotoTap(View view, float x, float y) {
        onBackPressed();
    }

    /**
     * 拉取文件消息id后 预览在线
     */
    private void fetchMediaIdAndPreview() {
        // The loading dialog opened here is closed by the failure path below or by either callback
        // in previewOnline.
        loadingDialog.show();

        // A stored media id skips the server lookup; otherwise fetchDropbox returns a fresh entry
        // whose media id is used.
        if (!StringUtils.isEmpty(dropbox.mMediaId)) {
            previewOnline(dropbox.mMediaId);
            return;
        }
        DropboxManager.getInstance().fetchDropbox(mActivity, dropbox, new ApiCallback2() {
            @Override
            public void onSuccess(Object object) {
                handleDropbox((Dropbox) object);

            }

            public void handleDropbox(Dropbox object) {
                previewOnline(object.mMediaId);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Dropbox, errorCode, errorMsg);
            }
        });
    }

    /**
     * 在线预览接口调用  展示+错误处理
     */
    private void previewOnline(String mediaId) {
        // The server converts the media into page URLs; the type string comes from the extension's
        // file type.
        DropboxManager.getInstance().translateFile(mActivity, mediaId, FileData.getFileTypeByExtension(dropbox.mExtension).getString(), new DropboxCallbacks.TranslateListCallback() {
            @Override
            public void onSuccess(List<String> strings) {
                loadingDialog.dismiss();
                // An empty result closes the loading dialog and leaves the file card as it is,
                // without a toast.
                if (CollectionUtils.isEmpty(strings)) {
                    return;
                }
                translateList = strings;
                showPreviewPager(translateList);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                // This one error code gets the conversion-failed message; all other failures are
                // reported as a network error.
                if (errorCode == 202401) {
                    ToastUtil.showToast(R.string.file_transform_fail);
                } else {
                    ToastUtil.showToast(R.string.dropbox_network_error);
                }
            }
        });
    }

    /**
     * 使用第三方打开文件
     */
    private void openLocalFile() {
        // FileOpener receives the local path and hands back a path that is then opened with the
        // system viewer.
        FileOpener.getInstance().openFile(dropbox.mLocalPath, false, path ->
            openFileWithSystem(path)
        );
    }

    private void openFileWithSystem(String path) {
        FileTypeUtils.openLocalFile(getContext(), path);
    }

    /**
     * 展示文件预览 viewPager
     */
    private void showPreviewPager(List<String> list) {

        // The conversion result arrives asynchronously, so a fragment that is no longer attached
        // skips all view work.
        if (!FileDetailFragment.this.isAdded()) {
            return;
        }

        if (AppConfig.screenRotationEnabled) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        // Marks preview mode before building the pager so onSaveInstanceState keeps it; the file
        // card view is hidden while the pager is shown.
        previewMode = true;
        if (shouldShowWatermark()) {
            watermarkView.setVisibility(View.VISIBLE);
            WatermarkHelper.showWatermark(mActivity, watermarkView, dropbox.mSourceId);
        }
        previewPager.setVisibility(View.VISIBLE);
        fileDetailView.setVisibility(View.GONE);
        previewAdapter = null;
        previewAdapter = new PreviewPagerAdapter(mActivity, list);
        previewPager.setAdapter(previewAdapter);
    }

    /**
     * 从dropbox下载文件
     */
    private void startDownload() {
        // The status is set before updateDownloadState(true), so the download text keeps its
        // current label and the progress bar shows 0 of the total until the first progress
        // callback.
        dropbox.mDownloadStatus = Dropbox.DownloadStatus.Downloading;
        updateDownloadState(true);
        updateDownloadProgress();

        DropboxManager.getInstance().downloadFile(mActivity, dropbox, new DropboxManager.DropboxOperationCallback() {

            @Override
            public void onStart(Dropbox data) {
                // The manager's entry replaces the field, so the progress writes that follow go
                // into the object the manager tracks.
                dropbox = data;
            }

            @Override
            public void onProgress(long progress) {
                dropbox.mDownloadedSize = progress;
                updateDownloadProgress();
            }

            @Override
            public void onSuccess(Dropbox data) {
                // Success hides the progress row; updateDownloadState then shows the open buttons
                // if the status and local file allow it, and the drive list is told to reload.
                updateDownloadState(false);
                DropboxBaseActivity.refreshDropboxData();
            }

            @Override
            public void onFailure(Dropbox data) {
                // On failure the returned entry is kept, so updateDownloadState reads its status,
                // for example to switch the label to "continue".
                dropbox = data;
                updateDownloadState(false);
            }
        });
    }

    /**
     * 协作-移动文件
     */
    private void moveFile(Dropbox dropbox) {
        // The parameter shadows the field; the move screen gets one file id plus the parent id
        // read from the field.
        ArrayList<String> selectList = new ArrayList<>();
        selectList.add(dropbox.mFileId);
        MoveToDropboxActivity.start(mActivity, dropbox.mDomainId, dropbox.mSourceId, dropbox.mSourceType, this.dropbox.mParentId, selectList);
    }

    /**
     * 保存文件到手机
     */
    private void saveToPhone(Dropbox dropbox) {

        // Only an existing local copy is copied; otherwise the file is downloaded through
        // downloadAndSave.
        if (!TextUtils.isEmpty(dropbox.mLocalPath)) {
            File file = new File(dropbox.mLocalPath);
            if (file.exists()) {

                String filePath = FileConfigHelper.getInstance().getSavePath(LoginUserInfo.getInstance().getLoginUserRealUserName(mActivity), DropboxManager.getInstance().getFileName(mActivity, dropbox));
                if (!TextUtils.isEmpty(dropbox.mExtension)) {
                    filePath += "." + dropbox.mExtension;
                }

                try {
                    // When the target path is the local copy itself, a counter suffix is tried
                    // from 1 upwards until a free name is found: for "report" with "pdf",
                    // "report(1).pdf" is used, or "report(2).pdf" if that already exists.
                    if (file.getAbsolutePath().equalsIgnoreCase(filePath)) {
                        int i = 1;
                        while (true) {
                            filePath = FileConfigHelper.getInstance().getSavePath(LoginUserInfo.getInstance().getLoginUserRealUserName(mActivity), DropboxManager.getInstance().getFileName(mActivity, dropbox)) + "(" + i + ")";
                            if (!TextUtils.isEmpty(dropbox.mExtension)) {
                                filePath += "." + dropbox.mExtension;
                            }
                            File filePathTemp = new File(filePath);
                            if (!filePathTemp.exists()) {
                                filePath = filePathTemp.getAbsolutePath();
                                break;
                            }
                            i++;
                        }
                    }
                    FileUtils.copyFile(file.getAbsolutePath(), filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                File filePathFile = new File(filePath);

                // The entry now points at the saved copy; it is persisted and the drive list
                // reloaded so other screens see the new path.
                this.dropbox.mLocalPath = filePath;
                DropboxManager.getInstance().updateDropbox(this.dropbox);
                DropboxBaseActivity.refreshDropboxData();

                ToastUtil.showToast(R.string.save_image_to_mobile_success, filePathFile.getParent());

                // For GIFs the preview is reloaded from the new local path.
                if ("gif".equalsIgnoreCase(this.dropbox.mExtension)) {
                    loadGifPreview();
                }
                return;
            }
        }
        downloadAndSave(dropbox);
    }


    /**
     * 下载并保存文件
     */
    private void downloadAndSave(Dropbox dropbox) {
        loadingDialog.show();
        DropboxManager.getInstance().downloadFile(mActivity, dropbox, new DropboxManager.DropboxOperationCallback() {

            @Override
            public void onStart(Dropbox newDropbox) {
                // Writes to the field through the outer class name because the parameter of this
                // method shadows it.
                FileDetailFragment.this.dropbox = newDropbox;
            }

            @Override
            public void onProgress(long progress) {
            }

            @Override
            public void onSuccess(Dropbox dropbox) {
                loadingDialog.dismiss();
                File filePathFile = new File(dropbox.mLocalPath);
                FileDetailFragment.this.dropbox = dropbox;
                // The downloaded entry with its local path is written to the DAO so that
                // loadArguments finds it the next time the screen opens.
                DropboxDao.getInstance().insertOrUpdate(dropbox);
                DropboxBaseActivity.refreshDropboxData();
                // GIFs, which come here from initData, are displayed; other types come from the
                // save-to-phone menu and get the saved-folder toast instead.
                if ("gif".equalsIgnoreCase(dropbox.mExtension)) {
                    loadGifPreview();
                } else {
                    ToastUtil.showToast(R.string.save_image_to_mobile_success, filePathFile.getParent());
                }
            }

            @Override
            public void onFailure(Dropbox dropbox) {
                FileDetailFragment.this.dropbox = dropbox;
                loadingDialog.dismiss();
                ToastUtil.showToast(R.string.download_org_image_fail);
            }
        });
    }

    @Override
    protected boolean onBackPressed() {
        if (null != dropbox) {
            // Discussion and organization entries report RESULT_OK to the calling activity before
            // the screen finishes.
            if (Dropbox.SourceType.Discussion.equals(dropbox.mSourceType) || Dropbox.SourceType.Organization.equals(dropbox.mSourceType)) {
                mActivity.setResult(Activity.RESULT_OK);
            }
        }
        finish(true);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 290 with RESULT_OK, the first modified entry in the returned list replaces
        // the field and its shortened name is shown; a missing or empty list changes nothing.
        if (requestCode == 290 && resultCode == Activity.RESULT_OK) {
            ArrayList<Dropbox> list = data.getParcelableArrayListExtra("KEY_INTENT_MODIFY_DROPBOX_CALLBACK");
            if (CollectionUtils.isEmpty(list)) {
                return;
            }
            dropbox = list.get(0);
            fileNameText.setText(StringUtils.truncateFileName(dropbox.mFileName, 40, 10, 12, 12));
            DropboxBaseActivity.refreshDropboxData();
        } else if (requestCode == 561 || (requestCode == MoveToDropboxActivity.REQUEST_MOVE && resultCode == Activity.RESULT_OK)) {
            DropboxBaseActivity.refreshDropboxData();
        }

    }

    /**
     * 删除dropbox文件
     */
    public void deleteFile() {
        List<String> fileIds = new ArrayList<>();
        // Deletes just this one file, using the entry's parent, domain and source so the server
        // can find it.
        fileIds.add(dropbox.mFileId);
        DropboxManager.getInstance().deleteFiles(mActivity, fileIds, dropbox.mParentId, dropbox.mDomainId, dropbox.mSourceType, dropbox.mSourceId, new DropboxCallbacks.DropboxListCallback() {
            @Override
            public void onSuccess(List<Dropbox> dropboxList) {
                // After the server deletes it, the local copies are removed and the whole activity
                // closes, because this screen no longer has an entry to show.
                DropboxManager.getInstance().deleteLocalFiles(mActivity, fileIds);
                DropboxBaseActivity.refreshDropboxData();
                mActivity.finish();
            }

            @Override
            public void onFailure(int errorCode) {
                // Only the no-right error gets a message: a restricted folder gets the folder
                // text, other cases get the delete text, and all other error codes are silent.
                if (errorCode == DropboxManager.NO_RIGHT) {
                    if (DropboxManager.isInRestrictedFolder(mActivity, dropbox)) {
                        ToastUtil.showToast(R.string.no_right_ops_this_folder);
                        return;
                    }
                    ToastUtil.showToast(R.string.no_right_delete_file);
                }
            }
        });
    }

    /**
     * 文件下载状态ui设置和控制
     */
    public void updateDownloadState(boolean isDownLoading) {
        // The progress row and the function bar are mutually exclusive: only one of them is
        // visible.
        downloadLayout.setVisibility(isDownLoading ? View.VISIBLE : View.GONE);
        bottomFunctionLayout.setVisibility(isDownLoading ? View.GONE : View.VISIBLE);
        // Pause and Fail switch the download button to a "continue" label; nothing sets it back
        // within this method.
        if (Dropbox.DownloadStatus.Pause.equals(dropbox.mDownloadStatus) || Dropbox.DownloadStatus.Fail.equals(dropbox.mDownloadStatus)) {
            downloadText.setText(AtworkApplication.getResourceString(R.string.download_continue));
        }
        // Downloaded entries, or entries not uploaded from this device, switch to open actions
        // only if the local path is set and the file exists; otherwise the method returns and the
        // download button stays.
        if (Dropbox.DownloadStatus.Downloaded.equals(dropbox.mDownloadStatus) || Dropbox.UploadStatus.Not_Upload.equals(dropbox.mUploadStatus)) {
            if (TextUtils.isEmpty(dropbox.mLocalPath)) {
                return;
            }
            if (!new File(dropbox.mLocalPath).exists()) {
                return;
            }
            downloadFunction.setVisibility(View.GONE);
            // Opening in another app is offered only when file export is not restricted.
            if(!AppConfig.restrictFileExport){
                openByOtherAppLayout.setVisibility(View.VISIBLE);
            }
            // Files that can be opened locally show "open" and hide the online-preview texts;
            // others keep the online preview.
            if (FileTypeUtils.canOpenLocally(dropbox.mLocalPath)) {
                openLocalText.setVisibility(View.VISIBLE);
                previewOnlineText.setVisibility(View.GONE);
                supportPreviewOnlineText.setVisibility(View.GONE);
            } else {
                openLocalText.setVisibility(View.GONE);
                previewOnlineText.setVisibility(View.VISIBLE);
                supportPreviewOnlineText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 文件下载进度显示
     */
    private void updateDownloadProgress() {
        // Progress callbacks may arrive after the fragment is detached, and getString would then
        // need a context it no longer has.
        if (!isAdded()) {
            return;
        }

        // Text is the downloading label followed by "(downloaded/total)", with both sizes
        // formatted by FileUtils.formatSize.
        StringBuilder stringBuilder = new StringBuilder(getString(R.string.dropbox_downloading));
        stringBuilder.append("(")
                        .append(FileUtils.formatSize(dropbox.mDownloadedSize))
                        .append("/")
                        .append(FileUtils.formatSize(dropbox.mFileSize))
                        .append(")");

        downloadProgressText.setText(stringBuilder.toString());
    }

    /**
     * 保存文件至dropbox
     */
    private void saveToDropbox(Dropbox dropbox) {

        // Uses request code 561, which onActivityResult handles by reloading the drive list.
        mActivity.startActivityForResult(SaveToDropboxActivity.createIntent(mActivity, dropbox, null), 561);
    }

    /**
     * 加载gif动图
     */
    private void loadGifInto(ImageView iv, String path) {
        try {
            // The watermark is set up before decoding, so it is shown even if the GIF fails to
            // load.
            if (shouldShowWatermark()) {
                watermarkView.setVisibility(View.VISIBLE);
                WatermarkHelper.showWatermark(mActivity, watermarkView, dropbox.mSourceId);
            }

            // The first frame is set before the animated drawable replaces it in the view.
            GifDrawable gifDrawable = new GifDrawable(path);
            Bitmap bmp = gifDrawable.getCurrentFrame();
            iv.setImageBitmap(bmp);
            iv.setImageDrawable(gifDrawable);
            bmp.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The loading dialog is closed whether the GIF loaded or an exception was caught.
        loadingDialog.dismiss();
    }

    private boolean shouldShowWatermark() {
        // Watermarks are on when enabled globally; otherwise WatermarkCache decides using the key
        // built in loadArguments.
        if (AppConfig.watermarkConfig.isWatermarkEnabled()) {
            return true;
        }

        return WatermarkCache.getInstance().hasWatermark(watermark);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling these makes showBitmap ignore image callbacks that arrive after the fragment is
        // destroyed.
        photoViewAttacher = null;
        if (null != photoView) {
            photoView.destroyDrawingCache();
        }
        photoView = null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("DATA_PREVIEW_MODE", previewMode);

        // The list is stored only when non-empty; the cast relies on translateList being an
        // ArrayList.
        if (!CollectionUtils.isEmpty(translateList)) {
            outState.putStringArrayList("DATA_PREVIEW_TRANSLATE_LIST", (ArrayList<String>) translateList);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {

            previewMode = savedInstanceState.getBoolean("DATA_PREVIEW_MODE", false);
            translateList = savedInstanceState.getStringArrayList("DATA_PREVIEW_TRANSLATE_LIST");

            // Restoring in preview mode rebuilds the pager from the saved page list without a new
            // conversion request.
            if (previewMode) {
                showPreviewPager(translateList);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}

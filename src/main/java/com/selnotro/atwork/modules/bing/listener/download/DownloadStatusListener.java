package com.selnotro.atwork.modules.bing.listener.download;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.modules.bing.listener.FileDataUpdateListener;
import com.selnotro.atwork.utils.ToastUtil;

/**
 * Follows the download of one bing file: keeps its status and progress up to date and hands each
 * change to the update listener; it stops listening when the download ends.
 */
public class DownloadStatusListener implements MediaCenterNetManager.DownloadCallback {

    private final FileStatusInfo mFileStatusInfo;

    private final FileDataUpdateListener mUpdateListener;

    public DownloadStatusListener(FileStatusInfo fileStatusInfo, FileDataUpdateListener updateListener) {
        mFileStatusInfo = fileStatusInfo;
        mUpdateListener = updateListener;
    }

    @Override
    public String getMsgId() {
        return mFileStatusInfo.getKeyId();
    }

    @Override
    public void onDownloadSuccess() {
        mFileStatusInfo.setProgress(100);
        mFileStatusInfo.setFileStatus(FileStatus.DOWNLOADED);
        MediaCenterNetManager.removeDownloadCallback(this);
        update();
    }

    @Override
    public void onDownloadFailed(int errorCode, String errorMsg, boolean notify) {
        MediaCenterNetManager.removeDownloadCallback(this);
        // a cancel has already set the status it wants
        if (MediaCenterNetManager.ERROR_CANCELLED == errorCode) {
            return;
        }
        if (notify) {
            ToastUtil.showToast(R.string.download_file_fail);
        }
        mFileStatusInfo.setFileStatus(FileStatus.DOWNLOAD_FAIL);
        update();
    }

    @Override
    public void onDownloadProgress(double progress) {
        mFileStatusInfo.setProgress((int) progress);
        update();
    }

    private void update() {
        if (null != mUpdateListener) {
            mUpdateListener.update(mFileStatusInfo);
        }
    }
}

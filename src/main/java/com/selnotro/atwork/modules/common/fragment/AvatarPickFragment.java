/*
 * Lets a user pick a new avatar from the camera or the gallery, crops it, and uploads the cropped
 * image, leaving subclasses to decide what to do with the resulting media id. showTextPopDialog
 * opens the chooser dialog, and setImagePath and getFragment implement its callback. Results then
 * arrive in onActivityResult. Camera and gallery results each launch a crop activity with request
 * code 819 after remembering the crop output path. The crop result shows the loading dialog and
 * starts the upload, whose listener is matched by a random message id.
 */
package com.selnotro.atwork.modules.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.model.UploadRequestBuilder;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.utils.FileUriUtil;
import com.selnotro.atwork.modules.aboutme.profile.TextPopDialog;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.CropUtils;
import com.selnotro.atwork.utils.FileOpenUtils;

import java.io.File;
import java.util.UUID;

public abstract class AvatarPickFragment extends BaseFragment implements TextPopDialog.Callback {

    /**
     * Created only in handleCropResult, so it stays null until the first crop result;
     * dismissLoadingDialog checks for that.
     */
    private LoadingDialog loadingDialog;

    /**
     * Taken from the crop intent's EXTRA_OUTPUT before the crop activity starts, because
     * handleCropResult needs it after that activity returns.
     */
    private String outputPath;
    /**
     * Camera image path given through setImagePath. It must be set before a camera result arrives,
     * or handleCameraResult fails and shows the failure toast.
     */
    private String imagePath;



    protected void dismissLoadingDialog() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog is shown with this fragment as its callback, so its choices come back through the
     * overridden callback methods.
     */
    protected void showTextPopDialog() {
        TextPopDialog popDialog = new TextPopDialog();
        popDialog.setCallback(this);
        popDialog.show(getChildFragmentManager(), "TEXT_POP_DIALOG");
    }


    @Override
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, photo or crop ends the flow silently.
        if(resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // Any result code other than cancel or OK goes to the camera handler, whatever the request
        // code.
        if(resultCode != Activity.RESULT_OK) {
            handleCameraResult(data);
            return;
        }

        // Camera and gallery results both lead into a crop step. 819 is the request code this
        // class gives the crop activity, so a result with it is the finished crop.
        if(requestCode == TextPopDialog.REQUEST_CAMERA) {
            //拍照
            //需要裁切
            handleCameraResult(data);


        } else if(requestCode == TextPopDialog.REQUEST_GALLERY) {
            //从gallery中找图
            //需要裁切
            handleGalleryResult(data);



        } else if(requestCode == 819) {
            //裁切完成
            handleCropResult(data);

        }
    }

    private void handleGalleryResult(Intent data) {
        Uri imageUri = data.getData();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, URIs from the media documents provider are converted with
            // getMediaDocumentUri. If that returns null, the original URI is kept.
            if ("com.android.providers.media.documents".equals(imageUri.getAuthority())) {
                Uri uri = FileOpenUtils.getMediaDocumentUri(imageUri);
                if (uri != null) {
                    imageUri = uri;
                }
            }
        }

        Intent intent = FileOpenUtils.getCropIntent(mActivity, imageUri);
        outputPath = ((Uri)intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        startActivityForResult(intent, 819);
    }

    private void handleCameraResult(Intent data) {
        try {
            // A null imagePath, or any failure while building the URI or the crop intent, lands in
            // the catch and shows the upload failure toast.
            File tempFile = new File(imagePath);
            Uri imageUri = FileUriUtil.getUriForFile(getActivity(), tempFile);
            Intent intent = FileOpenUtils.getCropIntent(mActivity, imageUri);

            outputPath = ((Uri)intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
            startActivityForResult(intent, 819);
        } catch(Exception e) {
            e.printStackTrace();
            toast(R.string.upload_avatar_fail);
        }
    }

    private void handleCropResult(Intent data) {
        //保存编辑出的图
        loadingDialog = new LoadingDialog(getActivity());
        // This class dismisses the dialog only on upload failure. On success, onAvatarUploaded is
        // expected to call dismissLoadingDialog.
        loadingDialog.show(R.string.updating_avatar);
        CropUtils.saveCropResult(data, outputPath);

        // The crop output is first saved to outputPath. The path that is uploaded is whatever
        // getCropResultPath returns for the result intent.
        String cropResultPath = CropUtils.getCropResultPath(getActivity(), data);
        uploadAvatar(cropResultPath);
    }

    private void uploadAvatar(String path) {

        // This random id ties the upload to the listener below, which reports it through getMsgId.
        final String msgId = UUID.randomUUID().toString();

        //调用上传接口
        UploadRequestBuilder builder = UploadRequestBuilder.newBuilder()
                .setUploadType(MediaCenterNetManager.AVATAR_UPLOAD_TYPE)
                .setMsgId(msgId)
                .setFilePath(path)
                .setCompress(false)
                .setMaxSize(-1L) ;

        // The upload is sent uncompressed and with the maximum size set to -1.
        MediaCenterNetManager.upload(AtworkApplication.baseContext, builder);

        MediaCenterNetManager.addUploadListener(new MediaCenterNetManager.UploadListener() {
            @Override
            public MediaCenterNetManager.UploadType getUploadType() {
                return null;
            }

            @Override
            public String getMsgId() {
                return msgId;
            }

            @Override
            public void onUploadSuccess(String mediaId) {
                onAvatarUploaded(mediaId) ;
            }



            @Override
            public void onUploadFailed(int errorCode, String errorMsg, boolean isFailure) {
                // Only failures flagged isFailure show a toast, close the dialog and remove the
                // upload by msgId. Other failure calls are ignored.
                if (isFailure) {
                    try {
                        toast(R.string.upload_avatar_fail);
                        loadingDialog.dismiss();
                        MediaCenterNetManager.removeUpload(msgId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onUploadProgress(double progress) {

            }
        });

    }

    /**
     * Receives the media id of the uploaded avatar. The loading dialog is still showing at this
     * point.
     */
    protected abstract void onAvatarUploaded(String mediaId);

    @Override
    public Fragment getFragment() {
        return this;
    }
}

package com.selnotro.atwork.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.app.SystemApp;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.infrastructure.utils.FileUriUtil;
import com.selnotro.atwork.modules.aboutatwork.activity.FeedbackActivity;
import com.selnotro.atwork.modules.aboutatwork.activity.IntroFriendsActivity;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import java.io.File;

public class FileOpenUtils {

    /** Opens the system page of this app's permissions. */
    public static void openPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens a light app's page in WebViewActivity. */
    public static void openLightApp(Activity activity, App app) {
        LightApp lightApp = (LightApp) app;
        WebViewControlAction action = WebViewControlAction.newAction().setUrl(lightApp.mRouteUrl).setTitle(lightApp.getTitle());
        activity.startActivity(WebViewActivity.getIntent(activity, action));
    }

    /** Opens the screen a system app stands for. */
    public static void openSystemApp(Context context, SystemApp systemApp) {
        Intent intent;
        if ("INVITE_FRIENDS".equals(systemApp.mSystemKey)) {
            intent = IntroFriendsActivity.newIntent(context);
        } else if ("FEEDBACK".equals(systemApp.mSystemKey)) {
            intent = FeedbackActivity.newIntent(context);
        } else {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Starts an installed package's launcher activity; false when it has none. newTask: in a task of its own. */
    public static boolean launchNativeApp(Context context, String packageName, boolean newTask, App app) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (null == intent) {
            return false;
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** Hands a downloaded APK to the system's package installer. */
    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUriUtil.getUriForFile(context, new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** Asks another app to show the file (mimeType e.g. "application/pdf"). */
    public static void openFile(Context context, String path, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUriUtil.getUriForFile(context, new File(path)), mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens the SMS app with the number filled in. */
    public static void sendSms(Activity activity, String phone) {
        sendSms(activity, phone, null);
    }

    /** Opens the SMS app with the number and the text filled in. */
    public static void sendSms(Activity activity, String phone, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        if (null != content) {
            intent.putExtra("sms_body", content);
        }
        activity.startActivity(intent);
    }

    /** Calls the number. */
    public static void callPhone(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    /** Opens a contact value: an e-mail address in the mail app, anything else in the dialer. */
    public static void openValue(Activity activity, String value) {
        if (null != value && value.contains("@")) {
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + value)));
        } else {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value)));
        }
    }

    /** The MediaStore URI of a media documents URI ("image:12"), or null when it names no image/video/audio. */
    public static Uri getMediaDocumentUri(Uri documentUri) {
        String[] split = DocumentsContract.getDocumentId(documentUri).split(":");
        Uri base = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
        return null == base || split.length < 2 ? null : ContentUris.withAppendedId(base, Long.parseLong(split[1]));
    }

    /** The system cropper on imageUri: a square, written to CropUtils' output file. */
    public static Intent getCropIntent(Context context, Uri imageUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CropUtils.getCropOutputPath(context))));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Opens the mail app with the address filled in. */
    public static void sendEmail(Context context, String email) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    public static void callPhone(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    public static void sendSms(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
    }

    /** Opens the camera for a photo saved in the image directory; returns where it will be. */
    public static String takePhoto(Fragment fragment, int requestCode) {
        File file = new File(FileConfigHelper.getInstance().getImageDirectory(fragment.getActivity()) + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtil.getUriForFile(fragment.getActivity(), file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
        return file.getAbsolutePath();
    }

    /** Asks another app to show the file; mimeType as FileData.FileType.getFileType() gives it. */
    public static void openFileWithType(Context context, String path, String mimeType) {
        openFile(context, path, mimeType);
    }

    /** Offers the file to other apps (the system's share sheet). */
    public static void shareFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(FileData.getFileType(path).getFileType());
        intent.putExtra(Intent.EXTRA_STREAM, FileUriUtil.getUriForFile(context, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

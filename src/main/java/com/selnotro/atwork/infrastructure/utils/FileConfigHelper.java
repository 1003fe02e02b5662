package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.os.Environment;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import java.io.File;

/**
 * Where the app keeps its files: under the app's files directory, per user and organization.
 */
public class FileConfigHelper {

    private static final FileConfigHelper sInstance = new FileConfigHelper();

    public static FileConfigHelper getInstance() {
        return sInstance;
    }

    /** The organization's VPN profile folder, made if missing, ending with a separator. */
    public String getVpnDirectory(Context context, String orgCode) {
        File dir = new File(new File(context.getFilesDir(), "vpn"), orgCode);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** The user's download folder, made if missing (no separator at the end). */
    public String getUserDownloadPath(String userName) {
        File dir = new File(new File(BaseApplication.baseContext.getFilesDir(), "download"), userName);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Where the domain's advertisement media are kept for the user, ending with a separator. */
    public String getAdvertisementDir(String userName, String domain) {
        File dir = new File(new File(new File(BaseApplication.baseContext.getFilesDir(), "advertisement"), domain), userName);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Where advertisement media are downloaded before they are complete, ending with a separator. */
    public String getAdvertisementTempDir(String userName, String domain) {
        File dir = new File(new File(new File(BaseApplication.baseContext.getFilesDir(), "advertisement_tmp"), domain), userName);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Where a file saved to the phone goes: the user's download folder plus the file name. */
    public String getSavePath(String userName, String fileName) {
        return getUserDownloadPath(userName) + File.separator + fileName;
    }

    /** Where the user's dropbox files are downloaded, made if missing, ending with a separator. */
    public String getDropboxDir(String userName) {
        File dir = new File(new File(BaseApplication.baseContext.getFilesDir(), "dropbox"), userName);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Where the app keeps the images it takes, crops and edits, made if missing, ending with a separator. */
    public String getImageDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "image");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Where files received in chats and bings are downloaded for the login user, ending with a separator. */
    public String getDownloadDir(Context context) {
        return getUserDownloadPath(LoginUserInfo.getInstance().getLoginUserUserName(context)) + File.separator;
    }

    /** Where recorded micro videos are kept (only the .mp4 files), made if missing, ending with a separator. */
    public String getMicroVideoDir(Context context) {
        File dir = new File(context.getFilesDir(), "micro_video");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * The gallery folder saved images and videos go to: the app's folder (AppConfig.appFolderName)
     * in the device's shared storage, made if missing, ending with a separator. It is the same for
     * every user (userName is not part of it).
     */
    public String getImageSaveDir(String userName) {
        File dir = new File(new File(Environment.getExternalStorageDirectory(), AppConfig.appFolderName), "images");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}

/*
 * Keeps advertisement media on local disk per user and domain, and picks one advertisement to
 * show. downloadAdvertisements fetches configs from the network service and skips entries that are
 * already on disk or would resolve outside their directory. Images are saved through the image
 * loader; other media are downloaded to a temp directory and then copied into the media directory.
 * selectAdvertisement reads the stored configs and picks one at random, retrying through the
 * shared retryCount, which callers clear with resetRetryCount. Stored configs and update times are
 * read and written through AdvertisementShareInfo.
 */
package com.selnotro.atwork.modules.advertisement.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velbevan.threadpool.ThreadPoolHolder;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.advertisement.AdvertisementNetService;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.infrastructure.model.advertisement.AdvertisementConfig;
import com.selnotro.atwork.infrastructure.model.advertisement.adEnum.AdvertisementType;
import com.selnotro.atwork.infrastructure.shared.AdvertisementShareInfo;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.AtworkDebugLogger;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.NetworkUtil;
import com.selnotro.atwork.infrastructure.utils.file.FileStreamHelper;
import com.selnotro.atwork.utils.ImageLoaderUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

public class AdvertisementCacheManager {

    /**
     * Eagerly created single instance, so retryCount is shared by every caller of
     * selectAdvertisement.
     */
    private static final AdvertisementCacheManager sInstance = new AdvertisementCacheManager();

    public static AdvertisementCacheManager getInstance() {
        return sInstance;
    }

    public List<AdvertisementConfig> getAdvertisementConfigs(Context context, String domain) {
        return AdvertisementShareInfo.getInstance().getAdvertisementConfigs(context, domain);
    }

    public long getLastUpdateTime(Context context, String domain) {
        return AdvertisementShareInfo.getInstance().getLastUpdateTime(context, domain);
    }

    public void downloadAdvertisements(final Context context, String domain) {
        AdvertisementNetService.getInstance().fetchAdvertisements(context, domain, new AdvertisementNetService.OnFetchAdvertisementsListener() {
            @Override
            public void onFail() {}

            @Override
            public void onSuccess(List<AdvertisementConfig> list) {
                // A fetch that returns no configs downloads nothing and leaves existing files
                // alone.
                if (CollectionUtils.isEmpty(list)) {
                    return;
                }
                String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
                String userEmail = LoginUserInfo.getInstance().getLoginUserUserName(context);
                String mediaPath = FileConfigHelper.getInstance().getAdvertisementDir(userEmail, domain);
                String tempPath = FileConfigHelper.getInstance().getAdvertisementTempDir(userEmail, domain);
                boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(context);
                for (final AdvertisementConfig config : list) {
                    if (TextUtils.isEmpty(config.mMediaId)) {
                        continue;
                    }
                    final String path = mediaPath + config.mMediaId;
                    // Guards against media ids that resolve outside the media directory, such as
                    // one starting with "../", which would otherwise write elsewhere on disk.
                    if (!isInsideDir(mediaPath, path)) {
                        continue;
                    }
                    File existFile = new File(path);
                    // An existing file counts as cached, so media already on disk is never fetched
                    // again.
                    if (existFile.exists()) {
                        continue;
                    }
                    // When offline, only configs marked as needing the network are skipped; the
                    // rest still go through the download paths below.
                    if (!isNetworkAvailable && config.mRequireNetwork) {
                        continue;
                    }
                    String temp = tempPath + config.mMediaId;
                    if (!isInsideDir(tempPath, temp)) {
                        continue;
                    }
                    File tempFile = new File(temp);
                    // A leftover temp file from an earlier attempt is removed so the new download
                    // starts from an empty target.
                    if (tempFile.exists()) {
                        FileUtils.delete(temp);
                    }
                    // Images are loaded by media id and written straight to the final path, with
                    // no temp step; load failures are ignored.
                    if (AdvertisementType.Image.equals(config.mType)) {
                        ImageLoaderUtil.loadImage(config.mMediaId, new ImageLoaderUtil.ImageLoadCallback() {

                            @Override
                            public void onImageLoadFailed() {
                            }

                            @Override
                            public void onImageLoaded(Bitmap bitmap) {
                                saveBitmap(path, bitmap);
                            }
                        });
                        continue;
                    } else {
                        // The download URL template is filled with the media id first and the
                        // access token second, so its placeholders must be in that order.
                        String mediaUrl = String.format(ApiConfig.getInstance().getMediaDownloadUrl(), config.mMediaId, accessToken);
                        // The config's mId, not its mMediaId, is passed as the download
                        // identifier.
                        downloadMedia(config.mId, mediaUrl, temp, path);
                    }
                }
            }
        });
    }

    public void updateAdvertisementTime(Context context, String domain) {
        AdvertisementShareInfo.getInstance().setLastUpdateTime(context, domain, DateUtils.getCurrentTime());
    }

    public void refreshAdvertisementTime(Context context, String domain) {
        AdvertisementShareInfo.getInstance().setLastUpdateTime(context, domain, DateUtils.getCurrentTime());
    }

    @SuppressLint("StaticFieldLeak")
    private void downloadMedia(final String mediaId, final String mediaUrl, final String tempPath, final String realPath) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HttpResult result = MediaCenterHttpURLConnectionUtil.getInstance().download(mediaId, mediaUrl, (d, d1) -> onProgress(d, d1), tempPath, AppConfig.DOWNLOAD_OPTION);
                // The file is copied to the final path only after a successful download. A failed
                // download leaves the temp file, which the next run deletes before retrying.
                if (result != null && result.isSuccess()) {
                    //文件先下载到临时文件夹，然后从临时文件中copy一份到目标文件夹，临时文件删除
                    try {
                        FileUtils.copyFile(tempPath, realPath);
                        FileUtils.delete(tempPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A copy that fails partway is deleted, because any file at the final path
                        // is treated as cached by the existence checks.
                        FileUtils.delete(realPath);
                    }
                }
                return null;
            }

            // Progress is only logged; nothing else observes it.
            private void onProgress(double d, double d1) {
                AtworkDebugLogger.e("donwload", "progress = " + d);
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    private void saveBitmap(final String path, final Bitmap bitmap) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Encoding and writing happen on a pool thread, so the image callback returns
                // quickly.
                byte[] data = BitmapUtil.toByteArray(bitmap);
                FileStreamHelper.saveFile(path, data);
                return null;
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /**
     * Counts random re-picks across recursive selectAdvertisement calls; it is only cleared by
     * resetRetryCount.
     */
    private int retryCount = 0;

    /**
     * With exactly one config it is returned directly, with its cache state. Otherwise a random
     * pick that is not cached triggers another pick while retryCount is below size. With three
     * configs, that allows up to three retries (four picks), and indexes may repeat. Past the
     * limit, the last pick is returned with available false. Without a reset, later calls get no
     * retries.
     */
    public SelectResult selectAdvertisement(Context context, String email, String domain) {
        List<AdvertisementConfig> configs = AdvertisementCacheManager.getInstance().getAdvertisementConfigs(context, domain);
        int size = configs.size();
        SelectResult result = new SelectResult();
        if (size == 1) {
            result.advertisement = configs.get(0);
            result.available = isMediaCached(email, domain, result.advertisement);
            return result;
        }

        Random random = new Random();
        int index = random.nextInt(size);
        result.advertisement = configs.get(index);
        boolean isCached = isMediaCached(email, domain, result.advertisement);
        if (!isCached && retryCount < size) {
            retryCount++;
            return selectAdvertisement(context, email, domain);
        }
        result.available = isCached;

        return result;
    }

    public void resetRetryCount() {
        retryCount = 0;
    }

    private boolean isMediaCached(String email, String domain, AdvertisementConfig config) {
        String mediaPath = FileConfigHelper.getInstance().getAdvertisementDir(email, domain);
        String path = mediaPath + config.mMediaId;
        if (!isInsideDir(mediaPath, path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        // Media counts as available only while the current time is not after the config's end
        // time, even if the file exists.
        return !DateUtils.isAfter(DateUtils.getCurrentTime(), config.mEndTime);
    }

    /**
     * Canonical paths resolve ".." segments before comparing. The trailing separator on the prefix
     * stops "/ads" from matching "/ads2/x". If canonicalisation fails, the path is treated as
     * outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Holds the chosen config. available is false when that config's file is missing, outside the
     * directory or past its end time.
     */
    public static class SelectResult {
        public AdvertisementConfig advertisement;
        public boolean available;
    }
}

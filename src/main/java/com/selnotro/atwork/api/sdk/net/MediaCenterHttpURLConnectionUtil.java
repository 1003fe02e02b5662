package com.selnotro.atwork.api.sdk.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads media files to disk.
 */
public class MediaCenterHttpURLConnectionUtil {

    private static final int TIMEOUT = 15000;

    private static final MediaCenterHttpURLConnectionUtil sInstance = new MediaCenterHttpURLConnectionUtil();

    public static MediaCenterHttpURLConnectionUtil getInstance() {
        return sInstance;
    }

    public interface DownloadProgressListener {
        void onProgress(double downloaded, double total);
    }

    /**
     * Saves the body of url at path (through a temporary file, so a failed download leaves no
     * file). listener may be null; encrypt asks for an encrypted copy, which is not made here.
     */
    public HttpResult download(String downloadId, String url, DownloadProgressListener listener, String path, boolean encrypt) {
        HttpResult httpResult = new HttpResult();
        File target = new File(path);
        File temp = new File(path + "." + downloadId + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            httpResult.statusCode = connection.getResponseCode();
            if (!httpResult.isSuccess()) {
                return httpResult;
            }
            // the media center answers a media it can't serve with a JSON status instead of the bytes
            String contentType = connection.getContentType();
            if (null != contentType && contentType.startsWith("application/json")) {
                try (InputStream in = connection.getInputStream()) {
                    httpResult.error = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                httpResult.statusCode = -1;
                return httpResult;
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (null != listener) {
                        listener.onProgress(done, total);
                    }
                }
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot move " + temp + " to " + target);
            }
        } catch (IOException | UncheckedIOException e) {
            // a listener stops the download by throwing UncheckedIOException
            httpResult.statusCode = -1;
            httpResult.error = e.toString();
            temp.delete();
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
        return httpResult;
    }

    /** What a media download fetches: the file itself, or an image's original (full) version. */
    public enum DOWNLOAD_TYPE {
        FILE, ORIGINAL
    }
}

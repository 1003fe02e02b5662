/*
 * Talks to the dropbox REST endpoints for a domain, a source type and a source id, with the access
 * token placed in each URL. It also keeps a local row per file in DropboxDao. Every server entry
 * passes through merge, which copies the stored download state onto it, sets its file type and
 * writes the row back, so listing, uploading, moving or copying also updates the local table.
 * Requests run on the shared executor and report on the main thread. Downloads stream to disk and
 * can be stopped through a synchronized set of file ids that the copy loop checks after each
 * chunk.
 */
package com.selnotro.atwork.manager;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.dropbox.DropboxCallbacks;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.voip.DropboxConfig;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import com.selnotro.atwork.modules.dropbox.activity.DropboxRenameActivity;
import com.selnotro.atwork.modules.dropbox.component.FileProfileDialog;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.utils.K9MailHelper;
import com.velbevan.db.service.dao.DropboxDao;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The dropbox: its folders and files on the server (list, upload, download with progress, rename,
 * move, delete, preview pages) and their local state in DropboxDao. Requests run on the thread
 * pool; callbacks come on the main thread.
 */
public class DropboxManager {

    /** The server's status when the user may not change a file (not theirs, or a restricted folder). */
    public static final int NO_RIGHT = 204003;

    private static final DropboxManager sInstance = new DropboxManager();

    /**
     * Turns the "result" JSON of replies into Dropbox objects.
     */
    private final Gson mGson = new Gson();

    /** File ids whose running download should stop (paused or cancelled). */
    private final Set<String> mStoppedDownloads = new HashSet<>();

    public static DropboxManager getInstance() {
        return sInstance;
    }

    /**
     * The download callback: onStart and onProgress come before exactly one of onSuccess or
     * onFailure.
     */
    public interface DropboxOperationCallback {
        void onStart(Dropbox dropbox);

        void onProgress(long progress);

        void onSuccess(Dropbox dropbox);

        void onFailure(Dropbox dropbox);
    }

    /** A screen may change files unless its config is read-only. */
    public static boolean canOperate(DropboxConfig config) {
        // A null config counts as writable, so a screen without a config may change files.
        return null == config || !config.mReadOnly;
    }

    /** True when the file or one of the folders above it is restricted. */
    public static boolean isInRestrictedFolder(Context context, Dropbox dropbox) {
        Dropbox current = dropbox;
        while (null != current) {
            if (current.mRestricted) {
                return true;
            }
            // The walk goes up through stored rows only. A parent missing from the table ends it
            // with false, even if a folder above it is restricted on the server.
            current = TextUtils.isEmpty(current.mParentId) ? null : DropboxDao.getInstance().queryByFileId(current.mParentId);
        }
        return false;
    }

    /**
     * Rename, move and delete: in a user's dropbox only its owner may; elsewhere the one who put
     * the file there.
     */
    public boolean hasOperationRight(Context context, Dropbox dropbox, String sourceId) {
        // For example, with login user u1: in the User dropbox of u1 every file may be changed, in
        // the User dropbox of u2 none may, and in any other source type only files whose
        // mCreatorId is u1 may.
        String me = LoginUserInfo.getInstance().getLoginUserId(context);
        if (Dropbox.SourceType.User.equals(dropbox.mSourceType)) {
            return me.equals(sourceId);
        }
        return me.equals(dropbox.mCreatorId);
    }

    /** "/<dropbox name>/<folders…>/<name>" of the file. */
    public String getDropboxPath(Context context, Dropbox dropbox) {
        // Folder names are inserted at the front while walking up, and the R.string.my_dropbox
        // text goes on last. A file a in folder F gives "/<my dropbox>/F/a". A parent missing from
        // the table stops the walk, and folder names use mFileName as stored.
        StringBuilder path = new StringBuilder("/").append(getFileName(context, dropbox));
        String parentId = dropbox.mParentId;
        while (!TextUtils.isEmpty(parentId)) {
            Dropbox parent = DropboxDao.getInstance().queryByFileId(parentId);
            if (null == parent) {
                break;
            }
            path.insert(0, "/" + parent.mFileName);
            parentId = parent.mParentId;
        }
        path.insert(0, "/" + context.getString(R.string.my_dropbox));
        return path.toString();
    }

    /** The name without the extension (the id when the name is empty). */
    public String getFileName(Context context, Dropbox dropbox) {
        return TextUtils.isEmpty(dropbox.mFileName) ? dropbox.mFileId : dropbox.mFileName;
    }

    public String getImageUrl(Context context, Dropbox dropbox) {
        // The format gets the domain, source type, source id, file id and token in that order.
        // downloadFile also uses this URL for the bytes.
        return String.format(ApiConfig.getInstance().getDropboxImageUrl(), dropbox.mDomainId, dropbox.mSourceType.toString(),
                dropbox.mSourceId, dropbox.mFileId, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
    }

    public void updateDropbox(Dropbox dropbox) {
        DropboxDao.getInstance().insertOrUpdate(dropbox);
    }

    /** One folder of a dropbox from the server ("" or null: its root); each entry keeps its local state. */
    public void listFiles(Context context, String domainId, Dropbox.SourceType sourceType, String sourceId, String parentId, DropboxCallbacks.DropboxListCallback callback) {
        // A null parentId becomes "", which lists the root. Each entry goes through merge, so
        // listing a folder also writes every entry into the local table.
        String url = String.format(UrlConstantManager.getInstance().getDropboxFilesUrl(), domainId, sourceType, sourceId,
                null == parentId ? "" : parentId, token(context));
        ThreadPoolHolder.getExecutor().execute(() -> {
            JsonObject reply = parse(HttpRequester.getInstance().get(url));
            int status = status(reply);
            // On a non-zero status, including -1 for an unreadable reply, only the status is
            // reported and nothing is stored.
            if (0 != status) {
                BaseApplication.runOnMainThread(() -> callback.onFailure(status));
                return;
            }
            List<Dropbox> list = new ArrayList<>();
            for (JsonElement element : reply.getAsJsonArray("result")) {
                list.add(merge(mGson.fromJson(element, Dropbox.class)));
            }
            BaseApplication.runOnMainThread(() -> callback.onSuccess(list));
        });
    }

    /** Uploads a local file into a folder of a dropbox. */
    public void uploadFile(Context context, String domainId, Dropbox.SourceType sourceType, String sourceId, String parentId, String localPath, ApiCallback2<Dropbox> callback) {
        String url = String.format(UrlConstantManager.getInstance().getDropboxFilesUrl(), domainId, sourceType, sourceId,
                null == parentId ? "" : parentId, token(context));
        ThreadPoolHolder.getExecutor().execute(() -> {
            File file = new File(localPath);
            JsonObject body = new JsonObject();
            String name = file.getName();
            // The name is split at the last dot, and only when that dot is not the first
            // character. a.b.txt sends name a.b with extension txt, while .profile sends the whole
            // name with an empty extension.
            int dot = name.lastIndexOf('.');
            body.addProperty("name", dot > 0 ? name.substring(0, dot) : name);
            body.addProperty("extension", dot > 0 ? name.substring(dot + 1) : "");
            try {
                // The whole file is read into memory and sent Base64 as one JSON field. A read
                // error is reported with status -1 and the exception text, and no request is sent.
                body.addProperty("content", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
            } catch (IOException e) {
                BaseApplication.runOnMainThread(() -> callback.onFailure(-1, e.toString()));
                return;
            }
            // The local path lets deliver record the uploaded file as already downloaded, so it is
            // not fetched again.
            deliver(HttpRequester.getInstance().post(url, body.toString()), localPath, callback);
        });
    }

    /** Makes a folder in a folder of a dropbox. */
    public void createFolder(Context context, String domainId, Dropbox.SourceType sourceType, String sourceId, String parentId, String name, ApiCallback2<Dropbox> callback) {
        String url = String.format(UrlConstantManager.getInstance().getDropboxFilesUrl(), domainId, sourceType, sourceId,
                null == parentId ? "" : parentId, token(context));
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        // The same files endpoint as an upload, but the dir flag makes a folder and no local path
        // is passed.
        body.addProperty("dir", true);
        ThreadPoolHolder.getExecutor().execute(() -> deliver(HttpRequester.getInstance().post(url, body.toString()), null, callback));
    }

    /** The file as the server has it now (e.g. its media id). */
    public void fetchDropbox(Context context, Dropbox dropbox, ApiCallback2 callback) {
        String url = fileUrl(context, dropbox);
        ThreadPoolHolder.getExecutor().execute(() -> deliver(HttpRequester.getInstance().get(url), null, callback));
    }

    /** Gives the file a new name (without extension). */
    public void rename(Context context, Dropbox dropbox, String newName, ApiCallback2<Dropbox> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("name", newName);
        String url = fileUrl(context, dropbox);
        ThreadPoolHolder.getExecutor().execute(() -> deliver(HttpRequester.getInstance().put(url, body.toString()), null, callback));
    }

    /** Moves the files into another folder of the same dropbox ("" : its root). */
    public void moveFiles(Context context, String domainId, Dropbox.SourceType sourceType, String sourceId, List<String> fileIds, String toParentId, DropboxCallbacks.DropboxListCallback callback) {
        JsonObject body = new JsonObject();
        // Every file gets the same body. A null target becomes "", which is the root.
        body.addProperty("parent_id", null == toParentId ? "" : toParentId);
        List<String> urls = new ArrayList<>();
        for (String fileId : fileIds) {
            urls.add(String.format(UrlConstantManager.getInstance().getDropboxFileUrl(), domainId, sourceType, sourceId, fileId, token(context)));
        }
        // Requests run one after another. After a failure, the files moved before it stay moved,
        // and the callback only gets the failing status.
        runEach(urls, url -> HttpRequester.getInstance().put(url, body.toString()), callback);
    }

    public void deleteFiles(Context context, List<String> fileIds, String parentId, String domainId, Dropbox.SourceType sourceType, String sourceId, DropboxCallbacks.DropboxListCallback callback) {
        List<String> urls = new ArrayList<>();
        for (String fileId : fileIds) {
            urls.add(String.format(UrlConstantManager.getInstance().getDropboxFileUrl(), domainId, sourceType, sourceId, fileId, token(context)));
        }
        // Uses the same sequential runner as moveFiles. Only replies whose "result" is an object
        // are added to the list handed to onSuccess.
        runEach(urls, url -> HttpRequester.getInstance().delete(url), callback);
    }

    /** Removes the downloaded copies and the local rows of the files. */
    public void deleteLocalFiles(Context context, List<String> fileIds) {
        // Runs on the calling thread. The row is deleted even when no local copy exists or the
        // file delete fails.
        for (String fileId : fileIds) {
            Dropbox dropbox = DropboxDao.getInstance().queryByFileId(fileId);
            if (null != dropbox && !TextUtils.isEmpty(dropbox.mLocalPath)) {
                new File(dropbox.mLocalPath).delete();
            }
            DropboxDao.getInstance().deleteByFileId(fileId);
        }
    }

    /** The file's pages as images for the online preview. */
    public void translateFile(Context context, String mediaId, String fileType, DropboxCallbacks.TranslateListCallback callback) {
        String url = String.format(UrlConstantManager.getInstance().getDropboxTranslateUrl(), mediaId, fileType, token(context));
        ThreadPoolHolder.getExecutor().execute(() -> {
            JsonObject reply = parse(HttpRequester.getInstance().get(url));
            int status = status(reply);
            if (0 != status) {
                // A null reply, meaning no body or one that is not JSON, gives a null message with
                // status -1.
                String message = null == reply ? null : reply.get("message").getAsString();
                BaseApplication.runOnMainThread(() -> callback.onFailure(status, message));
                return;
            }
            List<String> pages = new ArrayList<>();
            for (JsonElement page : reply.getAsJsonArray("result")) {
                // Each page path is made absolute with the API base URL, and the token is added as
                // a query parameter so image loaders can fetch it directly.
                pages.add(UrlConstantManager.getInstance().getApiUrl() + page.getAsString() + "?access_token=" + token(context));
            }
            BaseApplication.runOnMainThread(() -> callback.onSuccess(pages));
        });
    }

    /**
     * Downloads the file into the user's dropbox folder, reporting the bytes so far; a paused or
     * cancelled download ends with onFailure (status Pause).
     */
    public void downloadFile(Context context, Dropbox dropbox, DropboxOperationCallback callback) {
        // The row is marked Downloading and written before any network work, so screens reading
        // the table show the state at once.
        Dropbox data = merge(dropbox);
        data.mDownloadStatus = Dropbox.DownloadStatus.Downloading;
        updateDropbox(data);
        synchronized (mStoppedDownloads) {
            // Clears an earlier pause of this file; otherwise its id would still be in the set and
            // the new loop would stop before its first chunk.
            mStoppedDownloads.remove(data.mFileId);
        }
        callback.onStart(data);
        String url = getImageUrl(context, data);
        String fileName = getFileName(context, data) + (TextUtils.isEmpty(data.mExtension) ? "" : "." + data.mExtension);
        File target = new File(new File(FileConfigHelper.getInstance().getDropboxDir(LoginUserInfo.getInstance().getLoginUserId(context)), data.mFileId), fileName);
        ThreadPoolHolder.getExecutor().execute(() -> {
            boolean done = false;
            HttpURLConnection connection = null;
            try {
                target.getParentFile().mkdirs();
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Only an HTTP 200 whose content type is not application/json is written to disk.
                // Any other answer leaves done false and ends as Fail.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK && !"application/json".equals(connection.getContentType())) {
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        long total = 0;
                        // The stop set is checked before each write. A pause takes effect within
                        // one 8192-byte chunk, and each chunk posts the running total, for example
                        // 8192, then 16384.
                        for (int n; (n = in.read(buffer)) != -1 && !isStopped(data.mFileId); ) {
                            out.write(buffer, 0, n);
                            total += n;
                            long progress = total;
                            BaseApplication.runOnMainThread(() -> callback.onProgress(progress));
                        }
                        // A pause that lands after the last chunk still counts, so the file ends
                        // as Pause rather than Downloaded.
                        done = !isStopped(data.mFileId);
                    }
                }
            } catch (IOException e) {
                done = false;
            } finally {
                if (null != connection) {
                    connection.disconnect();
                }
            }
            if (done) {
                data.mLocalPath = target.getAbsolutePath();
                data.mDownloadedSize = target.length();
                data.mDownloadStatus = Dropbox.DownloadStatus.Downloaded;
            } else {
                // Pause means the id was stopped through pauseDownload or cancelDownload. Any
                // other failure, such as a network error or a non-file reply, is Fail.
                data.mDownloadStatus = isStopped(data.mFileId) ? Dropbox.DownloadStatus.Pause : Dropbox.DownloadStatus.Fail;
            }
            updateDropbox(data);
            boolean success = done;
            BaseApplication.runOnMainThread(() -> {
                if (success) {
                    callback.onSuccess(data);
                } else {
                    callback.onFailure(data);
                }
            });
        });
    }

    /**
     * Runs on the caller's thread while the download loop reads the set on the executor; both
     * sides lock the set itself. The id stays in the set until the next downloadFile of that file
     * clears it.
     */
    public void pauseDownload(Context context, Dropbox dropbox) {
        synchronized (mStoppedDownloads) {
            mStoppedDownloads.add(dropbox.mFileId);
        }
        dropbox.mDownloadStatus = Dropbox.DownloadStatus.Pause;
        updateDropbox(dropbox);
    }

    public void cancelDownload(Context context, Dropbox dropbox) {
        // Cancelling stops the loop the same way as pausing, so the file's status ends as Pause.
        pauseDownload(context, dropbox);
    }

    private boolean isStopped(String fileId) {
        synchronized (mStoppedDownloads) {
            return mStoppedDownloads.contains(fileId);
        }
    }

    /** The server's entry with the local path and download state kept from the stored row. */
    private Dropbox merge(Dropbox remote) {
        // Only the local path, downloaded size and download status are taken from the stored row.
        // Every other field keeps the server's value. Given the stored object itself, nothing is
        // copied.
        Dropbox local = DropboxDao.getInstance().queryByFileId(remote.mFileId);
        if (null != local && remote != local) {
            remote.mLocalPath = local.mLocalPath;
            remote.mDownloadedSize = local.mDownloadedSize;
            remote.mDownloadStatus = local.mDownloadStatus;
        }
        if (!remote.mIsDir) {
            FileData.FileType type = FileData.getFileTypeByExtension(remote.mExtension);
            // Images and GIFs map to Image, archives to Archive, and every other extension to
            // File. Folders are always Folder.
            remote.mDropboxFileType = type == FileData.FileType.File_Image || type == FileData.FileType.File_Gif
                    ? Dropbox.DropboxFileType.Image : type == FileData.FileType.File_Archive ? Dropbox.DropboxFileType.Archive : Dropbox.DropboxFileType.File;
        } else {
            remote.mDropboxFileType = Dropbox.DropboxFileType.Folder;
        }
        // Every merged entry is written back, so the table follows the server's names and parents.
        updateDropbox(remote);
        return remote;
    }

    private String fileUrl(Context context, Dropbox dropbox) {
        return String.format(UrlConstantManager.getInstance().getDropboxFileUrl(), dropbox.mDomainId, dropbox.mSourceType,
                dropbox.mSourceId, dropbox.mFileId, token(context));
    }

    private interface Call {
        HttpResult run(String url);
    }

    /** Runs one request per url, stopping at the first failure. */
    private void runEach(List<String> urls, Call call, DropboxCallbacks.DropboxListCallback callback) {
        ThreadPoolHolder.getExecutor().execute(() -> {
            List<Dropbox> done = new ArrayList<>();
            for (String url : urls) {
                // Each reply is parsed and checked before the next request is sent, so the loop
                // stops at the first non-zero status.
                JsonObject reply = parse(call.run(url));
                int status = status(reply);
                if (0 != status) {
                    BaseApplication.runOnMainThread(() -> callback.onFailure(status));
                    return;
                }
                if (reply.has("result") && reply.get("result").isJsonObject()) {
                    done.add(merge(mGson.fromJson(reply.get("result"), Dropbox.class)));
                }
            }
            BaseApplication.runOnMainThread(() -> callback.onSuccess(done));
        });
    }

    private void deliver(HttpResult result, String localPath, ApiCallback2 callback) {
        JsonObject reply = parse(result);
        int status = status(reply);
        if (0 != status) {
            // Without a parsed reply, the message is the HTTP error text and the status is -1.
            String message = null == reply ? result.error : reply.get("message").getAsString();
            BaseApplication.runOnMainThread(() -> callback.onFailure(status, message));
            return;
        }
        Dropbox dropbox = mGson.fromJson(reply.get("result"), Dropbox.class);
        Dropbox local = DropboxDao.getInstance().queryByFileId(dropbox.mFileId);
        // Only an uploaded file with no stored row takes the local path and Downloaded status.
        // That row is written before merge, which then reads that state back.
        if (null == local && null != localPath) {
            dropbox.mLocalPath = localPath;
            dropbox.mDownloadStatus = Dropbox.DownloadStatus.Downloaded;
            updateDropbox(dropbox);
        }
        Dropbox merged = merge(dropbox);
        BaseApplication.runOnMainThread(() -> callback.onSuccess(merged));
    }

    static JsonObject parse(HttpResult result) {
        // No body gives null, and so does a body that is not a JSON object, because Gson's
        // RuntimeException is caught. status turns both into -1.
        if (null == result.result) {
            return null;
        }
        try {
            return JsonParser.parseString(result.result).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** 0 on success; -1 when no answer came. */
    static int status(JsonObject reply) {
        // Success is a status of 0. A reply without a status field throws here instead.
        return null == reply ? -1 : reply.get("status").getAsInt();
    }

    static String token(Context context) {
        return LoginUserInfo.getInstance().getLoginUserAccessToken(context);
    }

    /**
     * Copies a dropbox file into a folder of another dropbox (the user's own, for "save to dropbox");
     * a chat's image, video or file (no dropbox file id) is saved there from its media.
     */
    public void copyFile(Context context, Dropbox from, String domainId, String toSourceId, String toParentId, ApiCallback2<Dropbox> callback) {
        // The target is always a User dropbox, the given toSourceId, whatever the source file's
        // type. A null folder means its root.
        String url = String.format(UrlConstantManager.getInstance().getDropboxFilesUrl(), domainId, Dropbox.SourceType.User, toSourceId,
                null == toParentId ? "" : toParentId, token(context));
        JsonObject body = new JsonObject();
        if (TextUtils.isEmpty(from.mFileId)) {
            // With no file name, the media id is used. A trailing .extension is cut, so report.pdf
            // with extension pdf becomes name report.
            String name = null == from.mFileName ? from.mMediaId : from.mFileName;
            String extension = null == from.mExtension ? "" : from.mExtension;
            body.addProperty("name", !extension.isEmpty() && name.endsWith("." + extension) ? name.substring(0, name.length() - extension.length() - 1) : name);
            body.addProperty("extension", extension);
            body.addProperty("media_id", from.mMediaId);
            body.addProperty("size", from.mFileSize);
            ThreadPoolHolder.getExecutor().execute(() -> deliver(HttpRequester.getInstance().post(url, body.toString()), null, callback));
            return;
        }
        // A dropbox file is copied on the server by naming its source type, source id and file id;
        // no bytes are sent.
        JsonObject copyFrom = new JsonObject();
        copyFrom.addProperty("source_type", from.mSourceType.toString());
        copyFrom.addProperty("source_id", from.mSourceId);
        copyFrom.addProperty("id", from.mFileId);
        body.add("copy_from", copyFrom);
        ThreadPoolHolder.getExecutor().execute(() -> deliver(HttpRequester.getInstance().post(url, body.toString()), null, callback));
    }

    /** Opens the rename screen (its result: KEY_INTENT_MODIFY_DROPBOX_CALLBACK). */
    public void renameFile(Activity activity, Dropbox dropbox) {
        DropboxRenameActivity.start(activity, dropbox);
    }

    /** Shows the file's attributes. */
    public void showFileAttribute(Fragment fragment, Dropbox dropbox) {
        FileProfileDialog dialog = new FileProfileDialog();
        // The dialog's arguments come from its own newArguments, filled from this dropbox.
        dialog.setArguments(dialog.newArguments(dropbox));
        dialog.show(fragment.getFragmentManager(), "file_profile");
    }

    /**
     * Sends the file to a chat the forward screen picks: a file message carrying the file's media
     * id (the media center keeps the bytes, so nothing is uploaded again).
     */
    public void sendToContact(Activity activity, Dropbox dropbox) {
        FileTransferChatMessage message = new FileTransferChatMessage();
        // The message name gets the extension back, and its file type is worked out from that full
        // name.
        message.name = getFileName(activity, dropbox) + (TextUtils.isEmpty(dropbox.mExtension) ? "" : "." + dropbox.mExtension);
        message.size = dropbox.mFileSize;
        message.mediaId = dropbox.mMediaId;
        message.fileType = FileData.getFileType(message.name);
        // The local path is only set after a download, so it may be null.
        message.filePath = dropbox.mLocalPath;
        // The message is marked as already sent, and only the media id points at the content.
        message.fileStatus = FileStatus.SENDED;
        activity.startActivity(TransferMessageActivity.Companion.newIntent(activity,
                new TransferMessageControlAction().setSendMessageList(Collections.singletonList(message))));
    }

    /**
     * Mails the downloaded file from a K-9 account (K9MailHelper.shareDropboxFile): none set up
     * opens the account setup with the file, several let the user pick one, one composes at once.
     */
    public void sendEmail(Activity activity, Fragment fragment, Dropbox dropbox) {
        K9MailHelper.shareDropboxFile(activity, fragment, dropbox);
    }
}

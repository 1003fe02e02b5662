/*
 * Models a dropbox item as the server sends it (Gson fields) plus local transfer state. It sorts
 * items for listing, travels between Android components as a Parcelable, and is built from chat
 * messages. compareTo puts folders before files and then orders by name. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them. create and fromChatMessage fill
 * name, size, media id and local path from the message and derive the extension from the name.
 * They also set the login user as source with the app's domain, leaving the source type at its
 * User default.
 */
package com.selnotro.atwork.infrastructure.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.FileSaveUtil;
import com.selnotro.atwork.utils.MicroVideoPathUtil;

/**
 * A folder or file of a dropbox (a user's, a discussion's or an organization's), with its local
 * download/upload state.
 */
public class Dropbox implements Parcelable, Comparable<Dropbox> {

    public enum SourceType {User, Discussion, Organization}

    public enum DropboxFileType {Folder, File, Image, Archive, Other}

    public enum DownloadStatus {Not_Download, Downloading, Pause, Fail, Downloaded}

    public enum UploadStatus {Not_Upload, Uploading, Fail, Uploaded}

    @SerializedName("id")
    public String mFileId;

    @SerializedName("parent_id")
    public String mParentId;

    @SerializedName("name")
    public String mFileName;

    @SerializedName("extension")
    public String mExtension;

    @SerializedName("size")
    public long mFileSize;

    /** Whose dropbox the item is in: the user, or the group (source) of a group's files. */
    @SerializedName("owner_id")
    public String mOwnerId;

    /** Who put the item there. */
    @SerializedName("creator_id")
    public String mCreatorId;

    @SerializedName("creator")
    public String mCreator;

    @SerializedName("modify_time")
    public long mLastModified;

    @SerializedName("media_id")
    public String mMediaId;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("source_id")
    public String mSourceId;

    @SerializedName("source_type")
    public SourceType mSourceType = SourceType.User;

    @SerializedName("dir")
    public boolean mIsDir;

    /** Only the dropbox's owner may change what is in this folder. */
    @SerializedName("restricted")
    public boolean mRestricted;

    /**
     * transient keeps it out of Gson, yet it is still written to and read from the parcel.
     */
    public transient boolean mIsTitle;

    public String mLocalPath;

    public long mDownloadedSize;

    /**
     * A new item counts as not downloaded but already uploaded until a transfer changes these
     * statuses.
     */
    public DownloadStatus mDownloadStatus = DownloadStatus.Not_Download;

    public UploadStatus mUploadStatus = UploadStatus.Uploaded;

    public DropboxFileType mDropboxFileType = DropboxFileType.File;

    public Dropbox() {
    }

    /** Folders first, then by name, ignoring case. */
    @Override
    public int compareTo(Dropbox other) {
        // Folders come first: a folder against a file gives -1 and a file against a folder gives
        // 1, whatever the names.
        if (mIsDir != other.mIsDir) {
            return mIsDir ? -1 : 1;
        }
        // A null name sorts as "", so it precedes every named item of the same kind.
        String a = null == mFileName ? "" : mFileName;
        String b = null == other.mFileName ? "" : other.mFileName;
        return a.compareToIgnoreCase(b);
    }

    protected Dropbox(Parcel in) {
        mFileId = in.readString();
        mParentId = in.readString();
        mFileName = in.readString();
        mExtension = in.readString();
        mFileSize = in.readLong();
        mOwnerId = in.readString();
        mCreatorId = in.readString();
        mCreator = in.readString();
        mLastModified = in.readLong();
        mMediaId = in.readString();
        mDomainId = in.readString();
        mSourceId = in.readString();
        // Enum names written by writeToParcel are turned back into constants here; valueOf throws
        // for a name it does not know.
        mSourceType = SourceType.valueOf(in.readString());
        // Booleans travel as one byte each, 1 for true and 0 for false.
        mIsDir = in.readByte() != 0;
        mRestricted = in.readByte() != 0;
        mIsTitle = in.readByte() != 0;
        mLocalPath = in.readString();
        mDownloadedSize = in.readLong();
        mDownloadStatus = DownloadStatus.valueOf(in.readString());
        mUploadStatus = UploadStatus.valueOf(in.readString());
        mDropboxFileType = DropboxFileType.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field; a new field has to be
        // added at the same position in both.
        dest.writeString(mFileId);
        dest.writeString(mParentId);
        dest.writeString(mFileName);
        dest.writeString(mExtension);
        dest.writeLong(mFileSize);
        dest.writeString(mOwnerId);
        dest.writeString(mCreatorId);
        dest.writeString(mCreator);
        dest.writeLong(mLastModified);
        dest.writeString(mMediaId);
        dest.writeString(mDomainId);
        dest.writeString(mSourceId);
        dest.writeString(mSourceType.name());
        dest.writeByte((byte) (mIsDir ? 1 : 0));
        dest.writeByte((byte) (mRestricted ? 1 : 0));
        dest.writeByte((byte) (mIsTitle ? 1 : 0));
        dest.writeString(mLocalPath);
        dest.writeLong(mDownloadedSize);
        dest.writeString(mDownloadStatus.name());
        dest.writeString(mUploadStatus.name());
        dest.writeString(mDropboxFileType.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Dropbox> CREATOR = new Creator<Dropbox>() {
        @Override
        public Dropbox createFromParcel(Parcel in) {
            return new Dropbox(in);
        }

        @Override
        public Dropbox[] newArray(int size) {
            return new Dropbox[size];
        }
    };

    /** A file message's file as a dropbox item to save into the user's dropbox. */
    public static Dropbox create(Context context, FileTransferChatMessage message) {
        Dropbox dropbox = new Dropbox();
        dropbox.mFileName = message.name;
        dropbox.mFileSize = message.size;
        dropbox.mMediaId = message.mediaId;
        dropbox.mLocalPath = message.filePath;
        // The extension is the text after the last dot: "report.v2.pdf" gives "pdf", while
        // "README" or a null name gives "".
        int dot = null == message.name ? -1 : message.name.lastIndexOf('.');
        dropbox.mExtension = dot < 0 ? "" : message.name.substring(dot + 1);
        dropbox.mSourceId = LoginUserInfo.getInstance().getLoginUserId(context);
        dropbox.mDomainId = AppConfig.DOMAIN_ID;
        return dropbox;
    }

    /** The image, video or file of a chat message as a dropbox item to save into the user's dropbox. */
    public static Dropbox fromChatMessage(Context context, ChatPostMessage message) {
        Dropbox dropbox = new Dropbox();
        dropbox.mMediaId = message.getMediaId();
        if (message instanceof FileTransferChatMessage) {
            FileTransferChatMessage file = (FileTransferChatMessage) message;
            dropbox.mFileName = file.name;
            dropbox.mFileSize = file.size;
            dropbox.mLocalPath = file.filePath;
        } else if (message instanceof ImageChatMessage) {
            ImageChatMessage image = (ImageChatMessage) message;
            // Image messages carry no file name, so one is built from the delivery id, e.g.
            // "IMG_42.jpg", or ".gif" for a GIF; the item is also marked as an Image.
            dropbox.mFileName = "IMG_" + message.deliveryId + (image.isGif ? ".gif" : ".jpg");
            dropbox.mFileSize = image.info.size;
            dropbox.mLocalPath = FileSaveUtil.getOriginalImagePath(context, message);
            dropbox.mDropboxFileType = DropboxFileType.Image;
        } else if (message instanceof MicroVideoChatMessage) {
            dropbox.mFileName = "VID_" + message.deliveryId + ".mp4";
            dropbox.mLocalPath = MicroVideoPathUtil.getVideoPath(context, (MicroVideoChatMessage) message);
            // The size comes from the local file; File.length gives 0 when the file is not there.
            dropbox.mFileSize = new java.io.File(dropbox.mLocalPath).length();
        }
        // Runs for every message type; for a type none of the branches handle, the name stays null
        // and the extension becomes "".
        int dot = null == dropbox.mFileName ? -1 : dropbox.mFileName.lastIndexOf('.');
        dropbox.mExtension = dot < 0 ? "" : dropbox.mFileName.substring(dot + 1);
        dropbox.mSourceId = LoginUserInfo.getInstance().getLoginUserId(context);
        dropbox.mDomainId = AppConfig.DOMAIN_ID;
        return dropbox;
    }
}

package com.selnotro.atwork.api.sdk.net.model;

/**
 * One upload to the media center: what kind it is, the id its listeners know it by, the file,
 * whether an image is compressed first and the largest size allowed (-1: no limit).
 */
public class UploadRequestBuilder {

    public String mUploadType;

    public String mMsgId;

    public String mFilePath;

    public boolean mCompress = true;

    public long mMaxSize = -1L;

    public static UploadRequestBuilder newBuilder() {
        return new UploadRequestBuilder();
    }

    public UploadRequestBuilder setUploadType(String uploadType) {
        mUploadType = uploadType;
        return this;
    }

    public UploadRequestBuilder setMsgId(String msgId) {
        mMsgId = msgId;
        return this;
    }

    public UploadRequestBuilder setFilePath(String filePath) {
        mFilePath = filePath;
        return this;
    }

    public UploadRequestBuilder setCompress(boolean compress) {
        mCompress = compress;
        return this;
    }

    public UploadRequestBuilder setMaxSize(long maxSize) {
        mMaxSize = maxSize;
        return this;
    }

    /** A failed upload (network error) is tried once more. */
    public boolean mRetryable = false;

    public UploadRequestBuilder setRetryable(boolean retryable) {
        mRetryable = retryable;
        return this;
    }

    /** The caller's file may go once it is uploaded (this build keeps it, so a failed send can be resent). */
    public boolean mDeleteSource;

    public UploadRequestBuilder setDeleteSource(boolean deleteSource) {
        mDeleteSource = deleteSource;
        return this;
    }
}

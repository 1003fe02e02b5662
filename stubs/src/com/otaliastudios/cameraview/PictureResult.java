package com.otaliastudios.cameraview;

/**
 * Stand-in for the CameraView library's picture (see CameraView): the JPEG bytes.
 */
public class PictureResult {

    private final byte[] mData;

    PictureResult(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }
}

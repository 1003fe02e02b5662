package com.otaliastudios.cameraview;

/**
 * Stand-in for the CameraView library's listener (see CameraView): told of each picture taken.
 */
public abstract class CameraListener {

    public void onPictureTaken(PictureResult result) {
    }
}

package com.otaliastudios.cameraview.controls;

/**
 * Stand-in for the CameraView library's camera side (see CameraView).
 */
public enum Facing {
    BACK, FRONT
}

package com.selnotro.atwork.infrastructure.model.file;

/**
 * What the media picker may offer.
 */
public enum SelectMediaType {
    IMG, VIDEO
}

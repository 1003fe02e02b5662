package com.selnotro.atwork.modules.bing.listener;

/**
 * Hears that a file's transfer state changed (the file status screen hands the file back).
 */
public interface FileDataUpdateListener {

    void update(com.selnotro.atwork.infrastructure.model.file.FileStatusInfo fileStatusInfo);
}

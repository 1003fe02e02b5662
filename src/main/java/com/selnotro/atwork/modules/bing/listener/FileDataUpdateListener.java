package com.selnotro.atwork.modules.bing.listener;

import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;

/**
 * Hears that a file's transfer state changed (the file status screen hands the file back).
 */
public interface FileDataUpdateListener {

    void update(FileStatusInfo fileStatusInfo);
}

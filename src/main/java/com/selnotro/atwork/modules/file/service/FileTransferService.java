package com.selnotro.atwork.modules.file.service;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * The file transfer session: the login user's chat with itself, used to move files between
 * devices.
 */
public class FileTransferService {

    public static final FileTransferService instance = new FileTransferService();

    public boolean isFileTransfer(String identifier) {
        return null != identifier && identifier.equals(LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext));
    }
}

/*
 * Stores a system chat message through BaseMessageDao, then signals a chat refresh and passes the
 * same message to FileSizeUtils, in that order, so the refresh follows the insert.
 */
package com.selnotro.atwork.utils;

import android.content.Context;

import com.velbevan.db.service.dao.BaseMessageDao;
import com.selnotro.atwork.infrastructure.model.chat.SystemChatMessage;
import com.selnotro.atwork.modules.chat.article.ChatEventHelper;

public class SystemChatMessageSaver {

    public static void saveSystemMessage(Context context, SystemChatMessage systemChatMessage) {

        BaseMessageDao.getInstance().insertSystemMessage(context, systemChatMessage);

        ChatEventHelper.notifyChatRefresh(context);
        FileSizeUtils.handleSystemMessage(systemChatMessage);
    }
}

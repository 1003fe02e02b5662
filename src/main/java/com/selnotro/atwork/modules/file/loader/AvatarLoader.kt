package com.selnotro.atwork.modules.file.loader

import com.selnotro.atwork.AtworkApplication
import com.selnotro.atwork.api.sdk.user.UserApi
import com.selnotro.atwork.infrastructure.model.ShowListItem
import com.selnotro.atwork.infrastructure.model.user.User

/**
 * The login user as a contact row: whether a row is the login user, and the login user itself.
 */
object AvatarLoader {

    fun isLoginUser(item: ShowListItem?): Boolean {
        return null != item && User.isCurrentUser(AtworkApplication.baseContext, item.id)
    }

    fun getLoginUser(callback: UserApi.UserCallback) {
        AtworkApplication.getLoginUser(callback)
    }
}

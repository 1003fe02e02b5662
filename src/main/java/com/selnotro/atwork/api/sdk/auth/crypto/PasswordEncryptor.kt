/*
 * Encrypts a plain password with AES under a key derived from a username, then returns the
 * ciphertext Base64-encoded. The single companion method keeps no state between calls.
 */
package com.selnotro.atwork.api.sdk.auth.crypto

import android.content.Context
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo
import com.selnotro.atwork.infrastructure.utils.StringUtils
import com.selnotro.atwork.infrastructure.utils.encryption.AesUtil
import com.selnotro.atwork.infrastructure.utils.encryption.Base64Util
import com.selnotro.atwork.infrastructure.utils.encryption.KeyUtil

class PasswordEncryptor {

    companion object {
        /**
         * When username is null or empty, the logged-in user's real user name from LoginUserInfo
         * is used instead, so callers may pass null.
         */
        fun encryptPassword(context: Context, username: String?, originalPwd: String): String {
            //使用用户名生成对称加密key
            var key: String = KeyUtil.generateKey(if (StringUtils.isEmpty(username)) LoginUserInfo.getInstance().getLoginUserRealUserName(context) else username!!)
            //Aes128停止生成key，截取前16位 (截取128bit位长度的密钥)
            if (16 < key.length) {
                // Truncation counts characters: a 20-character key keeps its first 16, while a key
                // of 16 or fewer characters is passed on unchanged.
                key = key.substring(0, 16)
            }

            //使用自定义生成的key将原密码加密
            val encryptPwd = AesUtil.encrypt(key, originalPwd)

            //最终加密为base64编码
            return Base64Util.encode(encryptPwd)
        }
    }
}

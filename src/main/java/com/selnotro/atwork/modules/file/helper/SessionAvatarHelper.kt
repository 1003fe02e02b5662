package com.selnotro.atwork.modules.file.helper

import android.widget.ImageView
import android.widget.TextView
import com.selnotro.atwork.R
import com.selnotro.atwork.infrastructure.model.Session

/**
 * The avatar and title of the file transfer session (files sent between the user's own devices);
 * other sessions are left to the caller.
 */
object SessionAvatarHelper {

    /** The identifier of the file transfer session. */
    const val FILE_TRANSFER_ID = "file_transfer"

    /** Shows the file transfer session's avatar and title; false for any other session. */
    fun tryLoadAvatar(imageView: ImageView, textView: TextView?, session: Session): Boolean {
        if (FILE_TRANSFER_ID != session.identifier) {
            return false
        }
        imageView.setImageResource(R.mipmap.icon_file_transfer)
        textView?.setText(R.string.file_transfer)
        return true
    }
}

package com.selnotro.atwork.modules.discussionCategory.fragment

import com.selnotro.atwork.modules.discussionCategory.dialog.DiscussionCategoryDialog
import java.util.TimerTask

/**
 * Moves focus into the dialog's input; runs on the Timer's thread, focusInput hands the move to the
 * main thread.
 */
class ShowAddCategoryDialogTask(private val dialog: DiscussionCategoryDialog) : TimerTask() {
    override fun run() {
        dialog.focusInput()
    }
}

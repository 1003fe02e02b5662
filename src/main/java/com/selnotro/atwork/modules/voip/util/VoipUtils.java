package com.selnotro.atwork.modules.voip.util;

import com.selnotro.atwork.manager.PhotoStateManager;

public class VoipUtils {

    /** A meeting is being joined or talked in. */
    public static boolean isHandlingVoipCall() {
        return PhotoStateManager.getInstance().isInCall();
    }

    /** Seconds as a call length, e.g. 65 -> "01:05", 3725 -> "1:02:05". */
    public static String formatDuration(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long rest = seconds % 60;
        if (0 < hours) {
            return String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(java.util.Locale.US, "%02d:%02d", minutes, rest);
    }

    /** Tells that no more than max people may be picked. */
    public static void showMaxSelectTip(android.content.Context context, int max) {
        com.selnotro.atwork.utils.ToastUtil.showToast(context.getString(com.selnotro.atwork.R.string.select_member_over_max, max));
    }
}

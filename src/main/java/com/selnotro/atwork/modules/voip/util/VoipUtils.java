package com.selnotro.atwork.modules.voip.util;

import android.content.Context;
import com.selnotro.atwork.R;
import com.selnotro.atwork.manager.PhotoStateManager;
import com.selnotro.atwork.utils.ToastUtil;
import java.util.Locale;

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
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, rest);
    }

    /** Tells that no more than max people may be picked. */
    public static void showMaxSelectTip(Context context, int max) {
        ToastUtil.showToast(context.getString(R.string.select_member_over_max, max));
    }
}

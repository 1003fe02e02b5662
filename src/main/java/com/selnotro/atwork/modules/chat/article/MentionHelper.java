package com.selnotro.atwork.modules.chat.article;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;

/**
 * The "@all" mention text, read once in the
 * app's language; reset forgets it when the language changes.
 */
public class MentionHelper {

    private static String sAllMembersText;

    public static String getAllMembersText() {
        if (null == sAllMembersText) {
            sAllMembersText = BaseApplication.getResourceString(R.string.mention_all_members);
        }
        return sAllMembersText;
    }

    public static void reset() {
        sAllMembersText = null;
    }
}

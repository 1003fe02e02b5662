package com.selnotro.atwork.modules.chat.article;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selnotro.atwork.utils.ToastUtil;

/**
 * Opens an app link found in a message (workplus:// and the like) with the app that handles it.
 */
public class LinkOpenHelper {

    public static void openAppLink(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.trim()));
        if (null == intent.resolveActivity(context.getPackageManager())) {
            ToastUtil.showToast(link);
            return;
        }
        context.startActivity(intent);
    }
}

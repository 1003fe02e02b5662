package com.fsck.k9.activity;

import android.app.Activity;
import android.content.Intent;

import com.fsck.k9.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the K-9 mail library's compose screen (not served by any registry): a(...) opens it
 * for an account with the files attached.
 */
public class MessageCompose extends Activity {

    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_ATTACHMENTS = "attachments";

    public static void a(Activity activity, Account account, List<String> filePaths) {
        activity.startActivity(new Intent(activity, MessageCompose.class)
                .putExtra(EXTRA_ACCOUNT, account.getUuid())
                .putStringArrayListExtra(EXTRA_ATTACHMENTS, new ArrayList<>(filePaths)));
    }
}

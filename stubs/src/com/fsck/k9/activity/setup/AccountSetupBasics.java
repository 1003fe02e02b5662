package com.fsck.k9.activity.setup;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Stand-in for the K-9 mail library's account setup screen (not served by any registry): h(...)
 * opens it, the files to mail once an account exists.
 */
public class AccountSetupBasics extends Activity {

    public static final String EXTRA_ATTACHMENTS = "attachments";

    public static void h(Activity activity, ArrayList<String> filePaths) {
        activity.startActivity(new Intent(activity, AccountSetupBasics.class).putStringArrayListExtra(EXTRA_ATTACHMENTS, filePaths));
    }
}

package com.fsck.k9.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fsck.k9.Account;
import com.fsck.k9.activity.Accounts;
import com.fsck.k9.activity.MessageCompose;
import com.fsck.k9.Preferences;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the K-9 mail library's account setup screen (not served by any registry): h(...)
 * opens it, the files to mail once an account exists. The address typed is kept as a new account
 * (Preferences' store), the app's delegate is told (Accounts.a), and with files the compose screen opens.
 */
public class AccountSetupBasics extends Activity {

    public static final String EXTRA_ATTACHMENTS = "attachments";

    private EditText mAddressView;

    public static void h(Activity activity, ArrayList<String> filePaths) {
        activity.startActivity(new Intent(activity, AccountSetupBasics.class).putStringArrayListExtra(EXTRA_ATTACHMENTS, filePaths));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mAddressView = new EditText(this);
        mAddressView.setHint("E-mail address");
        root.addView(mAddressView);
        Button next = new Button(this);
        next.setText("Next");
        next.setOnClickListener(v -> setUp());
        root.addView(next);
        setContentView(root);
    }

    public EditText getAddressView() {
        return mAddressView;
    }

    private void setUp() {
        String address = mAddressView.getText().toString().trim();
        if (!address.contains("@")) {
            mAddressView.setError("Enter an e-mail address");
            return;
        }
        Account account = new Account(UUID.randomUUID().toString(), address);
        Preferences.getPreferences(this).add(account);
        if (null != Accounts.getDelegate()) {
            Accounts.getDelegate().a(account);
        }
        ArrayList<String> files = getIntent().getStringArrayListExtra(EXTRA_ATTACHMENTS);
        if (null != files && !files.isEmpty()) {
            MessageCompose.a(this, account, files);
        }
        finish();
    }
}

/*
 * send() needs a To line containing "@" and takes the account named by the intent's id, or else
 * the first account by name. It copies each attachment into a new timestamped outbox folder,
 * writes message.txt there and closes the screen. A copy or write error keeps the screen open and
 * shows the error on the To field.
 */
package com.fsck.k9.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the K-9 mail library's compose screen (not served by any registry): a(...) opens it
 * for an account with the files attached, A(...) with the recipients filled in. Send puts the
 * message in the account's local outbox: a folder per message under files/k9-outbox holding
 * message.txt (From, To, Subject, Attachments headers) and a copy of each attachment.
 */
public class MessageCompose extends Activity {

    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_ATTACHMENTS = "attachments";
    public static final String EXTRA_TO = "to";

    private EditText mToView;
    private EditText mSubjectView;

    public static void a(Activity activity, Account account, List<String> filePaths) {
        activity.startActivity(new Intent(activity, MessageCompose.class)
                .putExtra(EXTRA_ACCOUNT, account.getUuid())
                .putStringArrayListExtra(EXTRA_ATTACHMENTS, new ArrayList<>(filePaths)));
    }

    public static void A(Context context, List<String> to) {
        Intent intent = new Intent(context, MessageCompose.class).putStringArrayListExtra(EXTRA_TO, new ArrayList<>(to));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The folder sent messages are put in. */
    public static File outbox(Context context) {
        return new File(context.getFilesDir(), "k9-outbox");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mToView = new EditText(this);
        mToView.setHint("To");
        List<String> to = getIntent().getStringArrayListExtra(EXTRA_TO);
        if (null != to) {
            mToView.setText(TextUtils.join(", ", to));
        }
        root.addView(mToView);
        mSubjectView = new EditText(this);
        mSubjectView.setHint("Subject");
        root.addView(mSubjectView);
        TextView attachmentsView = new TextView(this);
        for (String path : attachments()) {
            attachmentsView.append(new File(path).getName() + "\n");
        }
        root.addView(attachmentsView);
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> send());
        root.addView(send);
        setContentView(root);
    }

    public EditText getToView() {
        return mToView;
    }

    public EditText getSubjectView() {
        return mSubjectView;
    }

    private List<String> attachments() {
        List<String> files = getIntent().getStringArrayListExtra(EXTRA_ATTACHMENTS);
        return null == files ? new ArrayList<>() : files;
    }

    /**
     * K-9's own compose screen hands the message to the account's outgoing mail server, but this
     * stub only writes files on the device.
     */
    private void send() {
        String to = mToView.getText().toString().trim();
        if (!to.contains("@")) {
            mToView.setError("Enter a recipient");
            return;
        }
        String uuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
        Account from = null == uuid ? null : Preferences.getPreferences(this).getAccount(uuid);
        if (null == from) {
            Account[] accounts = Preferences.getPreferences(this).getAccounts();
            from = 0 == accounts.length ? null : accounts[0];
        }
        if (null == from) {
            mToView.setError("Set up an account first");
            return;
        }
        File folder = new File(outbox(this), System.currentTimeMillis() + "-" + System.nanoTime());
        folder.mkdirs();
        StringBuilder names = new StringBuilder();
        try {
            for (String path : attachments()) {
                File file = new File(path);
                Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
                names.append(0 == names.length() ? "" : ", ").append(file.getName());
            }
            String message = "From: " + from.getName() + "\nTo: " + to + "\nSubject: " + mSubjectView.getText()
                    + "\nAttachments: " + names + "\n";
            try (FileOutputStream out = new FileOutputStream(new File(folder, "message.txt"))) {
                out.write(message.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            mToView.setError("Could not send: " + e.getMessage());
            return;
        }
        finish();
    }
}

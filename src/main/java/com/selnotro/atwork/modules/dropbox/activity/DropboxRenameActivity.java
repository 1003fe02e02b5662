/*
 * Started for a result with the file as an extra, this screen fills in the current name and, on
 * save, sends the trimmed name to DropboxManager. On success it returns the renamed file to the
 * caller and closes; on failure it stays open and shows a toast.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.manager.DropboxManager;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Renames a dropbox file; the renamed file goes back as KEY_INTENT_MODIFY_DROPBOX_CALLBACK.
 */
public class DropboxRenameActivity extends AtworkBaseActivity {

    /**
     * The request code under which the caller's onActivityResult receives this screen's result.
     */
    public static final int REQUEST_RENAME = 290;

    public static void start(Activity activity, Dropbox dropbox) {
        activity.startActivityForResult(new Intent(activity, DropboxRenameActivity.class).putExtra("DATA_DROPBOX", dropbox), REQUEST_RENAME);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_rename);
        Dropbox dropbox = getIntent().getParcelableExtra("DATA_DROPBOX");
        EditText nameView = findViewById(R.id.rename_input);
        // The file must be in the intent, or this line throws.
        nameView.setText(dropbox.mFileName);
        findViewById(R.id.title_bar_back).setOnClickListener(v -> finish());
        findViewById(R.id.rename_save).setOnClickListener(v -> {
            // The name is trimmed, so a name of only spaces counts as empty and is refused before
            // any request.
            String name = nameView.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showToast(R.string.dropbox_name_empty);
                return;
            }
            DropboxManager.getInstance().rename(this, dropbox, name, new ApiCallback2<Dropbox>() {
                @Override
                public void onSuccess(Dropbox renamed) {
                    // The result is a list with one entry: the object the server returned, not the
                    // one edited here.
                    ArrayList<Dropbox> list = new ArrayList<>();
                    list.add(renamed);
                    setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("KEY_INTENT_MODIFY_DROPBOX_CALLBACK", list));
                    finish();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // NO_RIGHT gets its own message, and any other error code is reported as a
                    // network error.
                    ToastUtil.showToast(DropboxManager.NO_RIGHT == errorCode ? R.string.no_right_rename_file : R.string.dropbox_network_error);
                }
            });
        });
    }
}

/*
 * Shows a cancelable dialog describing one Dropbox entry: its full file name, size, creator,
 * last-modified time and parent folder. A caller passes the entry through newArguments.
 * onCreateView binds the text views and wires the close button, and only then runs initData, which
 * reads the entry back from the arguments and fills the views.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.manager.DropboxManager;
import com.selnotro.theme.manager.ThemeManager;

public class FileProfileDialog extends DialogFragment {

    private TextView fileNameText;
    private TextView creatorText;
    private TextView fileSizeText;
    private TextView modifyTimeText;
    private TextView directoryPathText;
    private TextView closeButton;

    private Dropbox dropbox;

    /**
     * Stores the entry as a Parcelable under the key initData reads.
     */
    public final Bundle newArguments(Dropbox dropbox) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("BUNDLE_KEY_DROPBOX", dropbox);
        return arguments;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.component_dropbox_file_profile, null);
        ThemeManager.getInstance().applyTheme((ViewGroup) view);
        bindViews(view);
        registerListener();

        setCancelable(true);

        // Must follow bindViews, because initData writes into the views it looks up.
        initData();
        return view;
    }

    private void bindViews(View view) {
        fileNameText = (TextView) view.findViewById(R.id.file_name);
        creatorText = (TextView) view.findViewById(R.id.creator);
        fileSizeText = (TextView) view.findViewById(R.id.file_size);
        modifyTimeText = (TextView) view.findViewById(R.id.last_modify_time);
        directoryPathText = (TextView) view.findViewById(R.id.directory_path);
        closeButton = (TextView) view.findViewById(R.id.close);
    }

    private void registerListener() {
        closeButton.setOnClickListener(v -> dismiss());
    }

    private void initData() {
        Bundle arguments = getArguments();
        // Without arguments, every field keeps its layout text.
        if(arguments == null) {
            return;
        }

        dropbox = arguments.getParcelable("BUNDLE_KEY_DROPBOX");
        // Joins name and extension with exactly one dot. The name report with extension pdf or
        // .pdf gives report.pdf in both cases, and an empty extension leaves report.
        StringBuilder fileName = new StringBuilder(dropbox.mFileName);
        if(!TextUtils.isEmpty(dropbox.mExtension)) {
            if(!dropbox.mExtension.startsWith(".")) {
                fileName.append(".");
            }
            fileName.append(dropbox.mExtension);
        }
        fileNameText.setText(fileName);

        fileSizeText.setText(String.format(getString(R.string.file_size), FileUtils.formatSize(dropbox.mFileSize)));
        creatorText.setText(String.format(getString(R.string.creator), dropbox.mCreator));
        // The time pattern is the app's date pattern followed by hours and minutes on a 24-hour
        // clock.
        modifyTimeText.setText(String.format(getString(R.string.last_modify_time), DateUtils.millisToString(dropbox.mLastModified, DateUtils.getDatePattern(AtworkApplication.baseContext) + " HH:mm")));
        String path = DropboxManager.getInstance().getDropboxPath(getContext(), dropbox);
        String showPath = path;
        if(!TextUtils.isEmpty(path)) {
            // strip the leading slash and the last path segment
            int lastSlash = path.lastIndexOf("/");
            // For /docs/team/a.txt, lastSlash is 10, giving docs/team. For /a.txt, lastSlash is 0,
            // so a root-level file shows an empty folder, as does a path with no slash at all.
            showPath = lastSlash > 0 ? path.substring(1, lastSlash) : "";
        }
        // When the path is empty, it reaches the format string unchanged.
        directoryPathText.setText(String.format(getString(R.string.dir_path), showPath));
    }
}

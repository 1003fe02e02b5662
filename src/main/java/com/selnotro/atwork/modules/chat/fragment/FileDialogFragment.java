/*
 * Shows a single file message full screen by handing it to a FileStatusView. The caller passes the
 * session id, the file message and an optional multipart message through setData, which stores
 * them as fragment arguments. onCreate reads them back, and onCreateView passes them to the view.
 */
package com.selnotro.atwork.modules.chat.fragment;

import android.R;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.modules.chat.component.FileStatusView;

/**
 * A full-screen dialog showing one file message (FileStatusView): download, open, share, forward,
 * preview, send again.
 */
public class FileDialogFragment extends DialogFragment {

    private static final String DATA_SESSION_ID = "DATA_SESSION_ID";
    private static final String DATA_FILE_MESSAGE = "DATA_FILE_MESSAGE";
    private static final String DATA_MULTIPART_MESSAGE = "DATA_MULTIPART_MESSAGE";

    private String mSessionId;

    private FileTransferChatMessage mFileMessage;

    private MultipartChatMessage mMultipartMessage;

    private FileStatusView mFileStatusView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // R here is android.R, so this is a platform theme without a title bar.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Light_NoTitleBar);
        // a dialog restored after a rotation gets its data back from the arguments
        Bundle args = getArguments();
        if (null != args) {
            mSessionId = args.getString(DATA_SESSION_ID);
            // The casts assume the types that setData stored; a key that was never put gives null.
            mFileMessage = (FileTransferChatMessage) args.getSerializable(DATA_FILE_MESSAGE);
            mMultipartMessage = (MultipartChatMessage) args.getSerializable(DATA_MULTIPART_MESSAGE);
        }
    }

    /** multipartMessage: the forwarded bundle the file is in, or null. Call before the dialog shows. */
    public void setData(String sessionId, FileTransferChatMessage fileMessage, MultipartChatMessage multipartMessage) {
        // Keeping the data in the arguments lets the framework give it back to a recreated
        // instance. setArguments has to run before the fragment is added.
        Bundle args = new Bundle();
        args.putString(DATA_SESSION_ID, sessionId);
        args.putSerializable(DATA_FILE_MESSAGE, fileMessage);
        args.putSerializable(DATA_MULTIPART_MESSAGE, multipartMessage);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built in code rather than inflated. The fields were filled in onCreate, which runs
        // earlier.
        mFileStatusView = new FileStatusView(getActivity());
        mFileStatusView.setChatMessage(mSessionId, mFileMessage, mMultipartMessage);
        return mFileStatusView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mFileStatusView exists here because onCreateView runs before onResume.
        mFileStatusView.onResume();
    }
}

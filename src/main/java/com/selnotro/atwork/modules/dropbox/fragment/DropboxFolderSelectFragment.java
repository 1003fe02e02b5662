/*
 * Browses a dropbox folder by folder and ends in one of three actions chosen by its arguments:
 * moving the given file ids into the open folder, copying one Dropbox into it, or, in Send mode,
 * returning the picked files as file messages. mFolderStack holds the path of opened folders, and
 * its top is both what loadFolders lists and what confirm targets. Picks live in the static
 * DropboxBaseActivity.selectedDropboxes, so they outlive this fragment. Each successful action
 * sets RESULT_OK and finishes the activity.
 */
package com.selnotro.atwork.modules.dropbox.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.dropbox.DropboxCallbacks;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.manager.DropboxManager;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Picks a folder of a dropbox to move files into (the same dropbox) or to save a file into (the
 * user's own dropbox), then does it.
 */
public class DropboxFolderSelectFragment extends BaseFragment {

    public static final String DATA_MOVE = "DATA_MOVE";
    public static final String DATA_DOMAIN_ID = "DATA_DOMAIN_ID";
    public static final String DATA_SOURCE_ID = "DATA_SOURCE_ID";
    public static final String DATA_SOURCE_TYPE = "DATA_SOURCE_TYPE";
    public static final String DATA_FILE_IDS = "DATA_FILE_IDS";
    public static final String DATA_DROPBOX = "DATA_DROPBOX";
    public static final String DATA_DISPLAY_MODE = "DATA_DISPLAY_MODE";

    /**
     * Opened folders, root first; empty means the root, and back pops one level.
     */
    private final ArrayList<Dropbox> mFolderStack = new ArrayList<>();
    /**
     * The rows shown, refilled on each listing; the adapter reads this same list object, so it is
     * cleared and refilled rather than replaced.
     */
    private final List<Dropbox> mFolders = new ArrayList<>();
    private ArrayAdapter<Dropbox> mAdapter;
    private TextView mTitleView;
    private boolean mMove;
    private String mDomainId;
    private String mSourceId;
    private Dropbox.SourceType mSourceType;
    /**
     * Ids of the files being moved; null when none were passed, which loadFolders treats as hiding
     * nothing.
     */
    private ArrayList<String> mFileIds;
    /** Send mode: files are listed too and picked (up to mSelectMax), folders are opened. */
    private boolean mSendMode;
    private int mSelectMax;
    private TextView mConfirmView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dropbox_folder_select, container, false);
    }

    @Override
    protected void findViews(View rootView) {
        Bundle args = getArguments();
        mMove = args.getBoolean(DATA_MOVE);
        mDomainId = args.getString(DATA_DOMAIN_ID);
        mSourceId = args.getString(DATA_SOURCE_ID);
        mSourceType = (Dropbox.SourceType) args.getSerializable(DATA_SOURCE_TYPE);
        mFileIds = args.getStringArrayList(DATA_FILE_IDS);
        mSendMode = DropboxBaseActivity.DisplayMode.Send == args.getSerializable(DATA_DISPLAY_MODE);
        // The max is read from the fragment's arguments; when absent the cap is Integer.MAX_VALUE,
        // which puts no practical limit on picks.
        mSelectMax = args.getInt("KEY_INTENT_SELECT_MAX", Integer.MAX_VALUE);
        if (mSendMode) {
            // Each Send session starts with no picks, since the static list would otherwise keep
            // picks from an earlier screen.
            DropboxBaseActivity.selectedDropboxes.clear();
        }

        mTitleView = rootView.findViewById(R.id.title_bar_title);
        TextView confirm = rootView.findViewById(R.id.folder_select_confirm);
        mConfirmView = confirm;
        // Sets the move or save label; in Send mode updateSendCount, on the next line, replaces it
        // with the pick count.
        confirm.setText(mMove ? R.string.dropbox_move_here : R.string.dropbox_save_here);
        updateSendCount();
        confirm.setOnClickListener(v -> confirm());
        rootView.findViewById(R.id.title_bar_back).setOnClickListener(v -> onBackPressed());

        ListView list = rootView.findViewById(R.id.folder_select_list);
        mAdapter = new ArrayAdapter<Dropbox>(getActivity(), R.layout.item_dropbox, R.id.dropbox_item_name, mFolders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(R.id.dropbox_item_name)).setText(mFolders.get(position).mFileName);
                if (mSendMode) {
                    // The row tint follows the shared pick list, so a picked file still shows as
                    // picked after leaving its folder and coming back.
                    boolean picked = -1 != pickedIndex(mFolders.get(position));
                    view.setBackgroundColor(picked ? 0xFFD6ECFF : 0xFFFFFFFF);
                }
                return view;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // In Send mode, a tap on a file toggles its pick; folder taps, and every tap outside
            // Send mode, push the folder and list it.
            if (mSendMode && !mFolders.get(position).mIsDir) {
                togglePick(mFolders.get(position));
                return;
            }
            mFolderStack.add(mFolders.get(position));
            loadFolders();
        });
        loadFolders();
    }

    private String currentFolderId() {
        // The open folder's id, or an empty id while the stack is empty.
        return mFolderStack.isEmpty() ? "" : mFolderStack.get(mFolderStack.size() - 1).mFileId;
    }

    private void loadFolders() {
        // The title is set before the listing arrives: the open folder's name, or the my_dropbox
        // string at the root.
        mTitleView.setText(mFolderStack.isEmpty() ? getString(R.string.my_dropbox) : mFolderStack.get(mFolderStack.size() - 1).mFileName);
        DropboxManager.getInstance().listFiles(getActivity(), mDomainId, mSourceType, mSourceId, currentFolderId(), new DropboxCallbacks.DropboxListCallback() {
            @Override
            public void onSuccess(List<Dropbox> dropboxList) {
                // Outside Send mode only folders are kept, since only a folder can be a
                // destination; in Send mode files are kept as well.
                mFolders.clear();
                for (Dropbox item : dropboxList) {
                    // a folder being moved can't take itself
                    if ((item.mIsDir || mSendMode) && (null == mFileIds || !mFileIds.contains(item.mFileId))) {
                        mFolders.add(item);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode) {
                toast(R.string.dropbox_network_error);
            }
        });
    }

    private void togglePick(Dropbox file) {
        List<Dropbox> picked = DropboxBaseActivity.selectedDropboxes;
        int index = pickedIndex(file);
        // Removal is checked before the cap. With mSelectMax 3 and three picked, tapping a picked
        // file still unpicks it, while tapping a fourth only shows the toast and changes nothing.
        if (-1 != index) {
            picked.remove(index);
        } else if (picked.size() >= mSelectMax) {
            toast(getString(R.string.dropbox_select_max, mSelectMax));
            return;
        } else {
            picked.add(file);
        }
        updateSendCount();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Matches by mFileId rather than by object, so an entry from a reloaded listing counts as the
     * same file; returns -1 when it is not picked.
     */
    private int pickedIndex(Dropbox file) {
        for (int i = 0; i < DropboxBaseActivity.selectedDropboxes.size(); i++) {
            if (DropboxBaseActivity.selectedDropboxes.get(i).mFileId.equals(file.mFileId)) {
                return i;
            }
        }
        return -1;
    }

    private void updateSendCount() {
        if (mSendMode) {
            mConfirmView.setText(getString(R.string.dropbox_send_count, DropboxBaseActivity.selectedDropboxes.size()));
        }
    }

    /** The picked files as file messages from the login user, already stored on the server. */
    private void sendPicked() {
        // With nothing picked the tap does nothing and the screen stays open.
        if (DropboxBaseActivity.selectedDropboxes.isEmpty()) {
            return;
        }
        ArrayList<ChatPostMessage> messages = new ArrayList<>();
        for (Dropbox file : DropboxBaseActivity.selectedDropboxes) {
            FileTransferChatMessage message = new FileTransferChatMessage();
            // Each message gets its own random delivery id; the sender is the login user, and the
            // name, size and media id come from the picked file.
            message.deliveryId = UUID.randomUUID().toString();
            message.from = LoginUserInfo.getInstance().getLoginUserId(mActivity);
            message.name = file.mFileName;
            message.size = file.mFileSize;
            message.mediaId = file.mMediaId;
            message.fileStatus = FileStatus.SENDED;
            messages.add(message);
        }
        mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("KEY_INTENT_SELECT_DROPBOX_SEND", messages));
        mActivity.finish();
    }

    private void confirm() {
        if (mSendMode) {
            sendPicked();
            return;
        }
        if (mMove) {
            // Moves every id in mFileIds into the open folder of the same dropbox; a NO_RIGHT
            // failure gets its own message, any other failure the network one, and the screen
            // stays open.
            DropboxManager.getInstance().moveFiles(getActivity(), mDomainId, mSourceType, mSourceId, mFileIds, currentFolderId(), new DropboxCallbacks.DropboxListCallback() {
                @Override
                public void onSuccess(List<Dropbox> dropboxList) {
                    done();
                }

                @Override
                public void onFailure(int errorCode) {
                    toast(DropboxManager.NO_RIGHT == errorCode ? R.string.no_right_move_file : R.string.dropbox_network_error);
                }
            });
            return;
        }
        // Save mode copies the single Dropbox passed as DATA_DROPBOX into the open folder of the
        // dropbox named by domain and source id.
        Dropbox dropbox = getArguments().getParcelable(DATA_DROPBOX);
        DropboxManager.getInstance().copyFile(getActivity(), dropbox, mDomainId, mSourceId, currentFolderId(), new ApiCallback2<Dropbox>() {
            @Override
            public void onSuccess(Dropbox data) {
                toast(R.string.dropbox_saved);
                done();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                toast(R.string.dropbox_network_error);
            }
        });
    }

    private void done() {
        // Reached only after a successful move or copy.
        DropboxBaseActivity.refreshDropboxData();
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    @Override
    protected boolean onBackPressed() {
        // Back climbs one folder and relists; at the root it finishes the screen, and the press is
        // always reported as consumed.
        if (!mFolderStack.isEmpty()) {
            mFolderStack.remove(mFolderStack.size() - 1);
            loadFolders();
            return true;
        }
        finish();
        return true;
    }
}

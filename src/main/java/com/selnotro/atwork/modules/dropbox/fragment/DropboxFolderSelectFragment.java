package com.selnotro.atwork.modules.dropbox.fragment;

import android.app.Activity;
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
import com.selnotro.atwork.manager.DropboxManager;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.List;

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

    private final ArrayList<Dropbox> mFolderStack = new ArrayList<>();
    private final List<Dropbox> mFolders = new ArrayList<>();
    private ArrayAdapter<Dropbox> mAdapter;
    private TextView mTitleView;
    private boolean mMove;
    private String mDomainId;
    private String mSourceId;
    private Dropbox.SourceType mSourceType;
    private ArrayList<String> mFileIds;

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

        mTitleView = rootView.findViewById(R.id.title_bar_title);
        TextView confirm = rootView.findViewById(R.id.folder_select_confirm);
        confirm.setText(mMove ? R.string.dropbox_move_here : R.string.dropbox_save_here);
        confirm.setOnClickListener(v -> confirm());
        rootView.findViewById(R.id.title_bar_back).setOnClickListener(v -> onBackPressed());

        ListView list = rootView.findViewById(R.id.folder_select_list);
        mAdapter = new ArrayAdapter<Dropbox>(getActivity(), R.layout.item_dropbox, R.id.dropbox_item_name, mFolders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(R.id.dropbox_item_name)).setText(mFolders.get(position).mFileName);
                return view;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            mFolderStack.add(mFolders.get(position));
            loadFolders();
        });
        loadFolders();
    }

    private String currentFolderId() {
        return mFolderStack.isEmpty() ? "" : mFolderStack.get(mFolderStack.size() - 1).mFileId;
    }

    private void loadFolders() {
        mTitleView.setText(mFolderStack.isEmpty() ? getString(R.string.my_dropbox) : mFolderStack.get(mFolderStack.size() - 1).mFileName);
        DropboxManager.getInstance().listFiles(getActivity(), mDomainId, mSourceType, mSourceId, currentFolderId(), new DropboxCallbacks.DropboxListCallback() {
            @Override
            public void onSuccess(List<Dropbox> dropboxList) {
                mFolders.clear();
                for (Dropbox item : dropboxList) {
                    // a folder being moved can't take itself
                    if (item.mIsDir && (null == mFileIds || !mFileIds.contains(item.mFileId))) {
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

    private void confirm() {
        if (mMove) {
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
        DropboxBaseActivity.refreshDropboxData();
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    @Override
    protected boolean onBackPressed() {
        if (!mFolderStack.isEmpty()) {
            mFolderStack.remove(mFolderStack.size() - 1);
            loadFolders();
            return true;
        }
        finish();
        return true;
    }
}

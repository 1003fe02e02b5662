/*
 * Shows a list of local file categories and, on a tap, opens a detail fragment through the host
 * activity cast to FileFragmentHost. Once the view is created, a worker thread fills three slots
 * of fileCounts from FileAlbumService and posts message 4097. The main-looper handler then
 * dismisses the loading dialog and hands the array to the adapter. The handler null-checks both,
 * so a message that arrives before the adapter exists only closes the dialog. onDestroy drops any
 * such message still queued.
 */
package com.selnotro.atwork.modules.file.browse;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.manager.FileAlbumService;
import com.selnotro.atwork.modules.file.adapter.LocalFileAdapter;
import com.selnotro.atwork.modules.file.listener.FileFragmentHost;
import com.selnotro.atwork.modules.image.edit.ImagePreviewFragment;
import com.selnotro.atwork.support.BaseFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalFileListFragment extends BaseFragment{
    public static final String TAG = "d";
    private Activity mActivity;
    private ListView mListView;
    private ExecutorService executor;
    private LoadingDialog loadingDialog;
    private LocalFileAdapter localFileAdapter;
    private FileFragmentHost fragmentHost;
    /**
     * Has six slots, but queryFileCounts writes only indexes 0 to 2 (video, audio, document), so
     * the other slots stay zero. The worker thread writes the array and the main thread reads it
     * after message 4097.
     */
    private int[] fileCounts = new int[6];
    private int lastMessageWhat;

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the
     * fragment, so handleMessage runs there and not on the executor thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Records the code of the last handled message.
            lastMessageWhat = msg.what;

            // Only code 4097 is acted on. Any other code is still stored in lastMessageWhat but
            // otherwise ignored.
            switch (lastMessageWhat) {
                // file counts have been loaded
                case 4097:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    if (localFileAdapter != null) {
                        localFileAdapter.setFileCounts(fileCounts);
                    }
                    break;
            }

        }
    };
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter item is the category enum for that row, and its title travels in the
            // bundle under "TITLE".
            LocalFileAdapter.LocalFileType type = (LocalFileAdapter.LocalFileType) localFileAdapter.getItem(position);
            Bundle b = new Bundle();
            b.putString("TITLE", localFileAdapter.getItemTitle(position));

            if (type == LocalFileAdapter.LocalFileType.Image) {
                ImagePreviewFragment fragment = new ImagePreviewFragment();
                fragmentHost.showFragment(fragment, ImagePreviewFragment.TAG);
            } else if (type == LocalFileAdapter.LocalFileType.PhoneRam || type == LocalFileAdapter.LocalFileType.SDCard) {
                SdcardFileFragment fragment = new SdcardFileFragment();
                String phonePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                String default_path;
                if (type == LocalFileAdapter.LocalFileType.SDCard) {
                    default_path = LocalFileAdapter.getSdcardPath(getActivity());
                } else {
                    default_path = phonePath;
                }
                b.putString("SDCARD_PATH", default_path);
                fragment.setArguments(b);
                fragmentHost.showFragment(fragment, SdcardFileFragment.TAG);
            } else {
                LocalFileTypeFragment fragment = new LocalFileTypeFragment();
                fragment.setFileType(type);
                fragment.setArguments(b);
                fragmentHost.showFragment(fragment, LocalFileTypeFragment.TAG);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // Throws ClassCastException if the host activity does not implement FileFragmentHost.
        fragmentHost = (FileFragmentHost) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_file, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so each recreated view starts a fresh count load and
        // dialog.
        loadFileCounts();
    }

    @Override
    protected void findViews(View rootView) {
        mListView = (ListView) rootView.findViewById(R.id.local_file_folder_listview);

        localFileAdapter = new LocalFileAdapter(mActivity);
        mListView.setAdapter(localFileAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
    }

    private void loadFileCounts() {
        // Creates a new four-thread pool on each call even though only one task is submitted.
        executor = Executors.newFixedThreadPool(4);
        loadingDialog = new LoadingDialog(mActivity);
        loadingDialog.show();

        executor.execute(() -> queryFileCounts());
        // shutdown lets the submitted task finish but refuses new ones, so the pool's threads end
        // once counting is done.
        executor.shutdown();
    }

    private void queryFileCounts() {
        fileCounts[0] = FileAlbumService.getInstance().getVideoCount();
        fileCounts[1] = FileAlbumService.getInstance().getAudioCount();
        fileCounts[2] = FileAlbumService.getInstance().getDocumentCount();

        // obtainMessage ties the message to mHandler, and sendToTarget queues it on the handler's
        // looper, which moves the result off the worker thread.
        mHandler.obtainMessage(4097).sendToTarget();
    }

    @Override
    protected boolean onBackPressed() {
        // Back finishes the whole host activity and reports the press as not consumed.
        getActivity().finish();
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending messages carrying the count-loaded code.
        mHandler.removeMessages(4097);
    }
}

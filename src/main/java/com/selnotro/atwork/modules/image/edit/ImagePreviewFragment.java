package com.selnotro.atwork.modules.image.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import com.selnotro.atwork.R;
import com.selnotro.atwork.cordova.plugin.model.ChooseImagesRequest;
import com.selnotro.atwork.infrastructure.model.file.AlbumItem;
import com.selnotro.atwork.infrastructure.model.file.SelectMediaType;
import com.selnotro.atwork.modules.file.adapter.LocalFileAdapter;
import com.selnotro.atwork.modules.file.browse.LocalFileTypeFragment;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.modules.image.adapter.MediaSelectAdapter;
import com.selnotro.atwork.modules.image.util.MediaStoreLoader;
import com.velbevan.threadpool.ThreadPoolHolder;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's images in the file picker.
 */
public class ImagePreviewFragment extends LocalFileTypeFragment {
    public static final String TAG = "g";

    public ImagePreviewFragment() {
        setFileType(LocalFileAdapter.LocalFileType.Image);
    }

    // In the media picker (MediaSelectActivity) it shows a grid of the phone's media, album by
    // album, whose cells pick into the picker's selection.

    private GridView mMediaGrid;

    private MediaSelectAdapter mMediaAdapter;

    private List<AlbumItem> mAlbums = new ArrayList<>();

    private int mAlbumIndex;

    private boolean isInMediaPicker() {
        return getActivity() instanceof MediaSelectActivity;
    }

    private MediaSelectActivity getPicker() {
        return (MediaSelectActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!isInMediaPicker()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return inflater.inflate(R.layout.fragment_media_select, container, false);
    }

    @Override
    protected void findViews(View rootView) {
        if (!isInMediaPicker()) {
            super.findViews(rootView);
            return;
        }
        mMediaGrid = rootView.findViewById(R.id.gv_media_select);
        mMediaAdapter = new MediaSelectAdapter(getActivity(), new ArrayList<>(), getPicker().selectedMediaList);
        mMediaGrid.setAdapter(mMediaAdapter);
        Context context = getActivity().getApplicationContext();
        List<SelectMediaType> types = getPicker().mediaTypes;
        ThreadPoolHolder.getExecutor().execute(() -> {
            List<AlbumItem> albums = MediaStoreLoader.loadAlbums(context, types);
            mMediaGrid.post(() -> {
                if (!isAdded()) {
                    return;
                }
                mAlbums = albums;
                getPicker().setAlbumList(albums);
                switchAlbum(0);
            });
        });
    }

    /** Shows the album at position of the list handed to the picker. */
    public void switchAlbum(int position) {
        mAlbumIndex = position;
        refresh();
    }

    /** Shows the current album again, with the picker's selection marked. */
    public void refresh() {
        if (null == mMediaAdapter || mAlbums.isEmpty()) {
            return;
        }
        mMediaAdapter.updateData(mAlbums.get(mAlbumIndex).mediaItems, getPicker().selectedMediaList);
    }

    /** True when the request picks one image to edit (single pick). */
    public boolean isSelectWithEdit() {
        return null != getArguments() && getArguments().getBoolean("selectImageWithEdit", false);
    }

    /** How many may be picked: the request's limit (1 when it picks one), else 9. */
    public int getMaxSelectCount() {
        ChooseImagesRequest request = isInMediaPicker() ? getPicker().chooseImagesRequest : null;
        if (null == request) {
            return 9;
        }
        if (!request.mMultiSelect) {
            return 1;
        }
        return null == request.mFileLimit ? 9 : request.mFileLimit.mMaxSelectCount;
    }
}

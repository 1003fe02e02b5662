package com.selnotro.atwork.modules.image.edit;

import com.selnotro.atwork.modules.file.adapter.LocalFileAdapter;
import com.selnotro.atwork.modules.file.browse.LocalFileTypeFragment;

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

    private android.widget.GridView mMediaGrid;

    private com.selnotro.atwork.modules.image.adapter.MediaSelectAdapter mMediaAdapter;

    private java.util.List<com.selnotro.atwork.infrastructure.model.file.AlbumItem> mAlbums = new java.util.ArrayList<>();

    private int mAlbumIndex;

    private boolean isInMediaPicker() {
        return getActivity() instanceof com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
    }

    private com.selnotro.atwork.modules.image.activity.MediaSelectActivity getPicker() {
        return (com.selnotro.atwork.modules.image.activity.MediaSelectActivity) getActivity();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        if (!isInMediaPicker()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return inflater.inflate(com.selnotro.atwork.R.layout.fragment_media_select, container, false);
    }

    @Override
    protected void findViews(android.view.View rootView) {
        if (!isInMediaPicker()) {
            super.findViews(rootView);
            return;
        }
        mMediaGrid = rootView.findViewById(com.selnotro.atwork.R.id.gv_media_select);
        mMediaAdapter = new com.selnotro.atwork.modules.image.adapter.MediaSelectAdapter(getActivity(), new java.util.ArrayList<>(), getPicker().selectedMediaList);
        mMediaGrid.setAdapter(mMediaAdapter);
        android.content.Context context = getActivity().getApplicationContext();
        java.util.List<com.selnotro.atwork.infrastructure.model.file.SelectMediaType> types = getPicker().mediaTypes;
        com.velbevan.threadpool.ThreadPoolHolder.getExecutor().execute(() -> {
            java.util.List<com.selnotro.atwork.infrastructure.model.file.AlbumItem> albums = com.selnotro.atwork.modules.image.util.MediaStoreLoader.loadAlbums(context, types);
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
        com.selnotro.atwork.cordova.plugin.model.ChooseImagesRequest request = isInMediaPicker() ? getPicker().chooseImagesRequest : null;
        if (null == request) {
            return 9;
        }
        if (!request.mMultiSelect) {
            return 1;
        }
        return null == request.mFileLimit ? 9 : request.mFileLimit.mMaxSelectCount;
    }
}

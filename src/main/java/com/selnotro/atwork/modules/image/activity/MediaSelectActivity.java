/*
 * Lets the user pick images, and videos when the caller asks for them, from the device albums, and
 * returns the picks to the caller. An ImagePreviewFragment shows the grid, and an AlbumPopupWindow
 * switches albums. Both report back through ImageSelectCallback. onCreate reads the intent extras,
 * binds the views and listeners, adds the fragment, then configures the bars. selectedMediaList is
 * the selection state: preview and edit results overwrite it, and refreshViews re-derives the send
 * label, edit button and full-size checkbox from it. confirmSelection ends the screen in one of
 * three ways: a compressed image list, a single compressed image, or the raw list (compressed
 * paths for plugin callers).
 */
package com.selnotro.atwork.modules.image.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.cordova.plugin.model.ChooseImagesRequest;
import com.selnotro.atwork.cordova.plugin.model.ImgSelectedResponseJson;
import com.selnotro.atwork.infrastructure.model.file.AlbumItem;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.infrastructure.model.file.SelectMediaType;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.FileSaveUtil;
import com.selnotro.atwork.modules.image.component.AlbumPopupWindow;
import com.selnotro.atwork.modules.image.edit.ImagePreviewFragment;
import com.selnotro.atwork.modules.image.listener.ImageSelectCallback;
import com.selnotro.atwork.modules.image.util.ImageEditUtil;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.support.FragmentSwitcher;
import com.selnotro.atwork.utils.MicroVideoPathUtil;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Passed as the callback to AlbumPopupWindow, so album lists and album choices come back through
 * setAlbumList and onAlbumSelected.
 */
public class MediaSelectActivity extends AtworkBaseActivity implements ImageSelectCallback {

    /**
     * Whether full-size images were chosen. The checkbox sets it only when no selected item
     * exceeds AppConfig.fullImageSizeLimit, and the preview result sets it too. It is returned
     * alongside the plain selection result.
     */
    private boolean fullMode = false;

    /**
     * Read from "DATA_OPEN_FULL_MODE_SELECT". When true, setup makes the full-size checkbox and
     * label visible.
     */
    private boolean fullModeSelectable = false;

    /**
     * Read from its own extra but overwritten by chooseImagesRequest when one is present. It
     * switches finishWithSelection to the compressing path and the right button to the "done"
     * text.
     */
    public boolean fromCordovaPlugin;

    public boolean selectWithEdit;

    /**
     * When set, confirmSelection returns a compressed image list before any other mode is checked,
     * and the preview entry is hidden.
     */
    public boolean selectImagesOnly;

    public boolean imageCropMode; // 暂时没用

    private ImageView backButton;

    private TextView titleView;

    private TextView rightTextView;

    private TextView albumTextView;

    private TextView previewTextView;

    private TextView editTextView;

    private RelativeLayout albumSelectLayout;

    private LinearLayout changeAlbumArea;

    private CheckBox fullSizeCheckBox;

    private TextView fullSizeTextView;

    private List<AlbumItem> albumList = new ArrayList<>();

    private FragmentSwitcher fragmentSwitcher;

    private ImagePreviewFragment imageSelectFragment;

    /**
     * Replaced by the "multi_select_list" extra when present. After that it is only mutated in
     * place with clear and add, never reassigned, so every holder of the reference sees the same
     * list.
     */
    public List<MediaItem> selectedMediaList = new ArrayList<>();

    private ViewTreeObserver treeObserver;

    /**
     * Starts at 100 and is overwritten by the album bar's measured height before the first draw.
     * It is used as the y offset from the bottom so the popup sits just above the bar.
     */
    private int popupYOffset = 100;

    private AlbumPopupWindow albumPopupWindow;

    public ChooseImagesRequest chooseImagesRequest;

    private LoadingDialog loadingDialog;

    /**
     * One listener serves every clickable view, and handleClick dispatches by view id.
     */
    private View.OnClickListener clickListener = this::handleClick;

    /**
     * Sets only the target class; callers add the extras that initData reads.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MediaSelectActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: setup reads the state built by initData, and both setup and
        // refreshViews call into imageSelectFragment, so initFragment must run before them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);

        initData();

        initView();

        registerListener();

        initFragment();

        setup();

        refreshViews();
    }

    /**
     * Public so other code can resync the bar after the selection changes. It reads only
     * selectedMediaList, fullMode and the fragment's max count.
     */
    public void refreshViews() {
        updateRightText();
        updateEditButton();
        updateFullSizeState();
    }

    private void initView() {

        backButton = (ImageView) findViewById(R.id.title_bar_common_back);
        titleView = (TextView) findViewById(R.id.title_bar_common_title);
        rightTextView = (TextView) findViewById(R.id.title_bar_common_right_text);
        albumTextView = findViewById(R.id.select_media_album);
        previewTextView = findViewById(R.id.tv_preview);
        editTextView = findViewById(R.id.tv_edit);
        albumSelectLayout = findViewById(R.id.album_select_layout);
        changeAlbumArea = findViewById(R.id.change_album_area);
        fullSizeCheckBox = findViewById(R.id.cb_send_full_image);
        fullSizeTextView = findViewById(R.id.tv_full_size);

        // The listener removes itself before reading the height, so it runs only once. By pre-draw
        // time the bar has been measured, which gives the real offset instead of the default 100.
        treeObserver = albumSelectLayout.getViewTreeObserver();
        treeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                albumSelectLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                popupYOffset = albumSelectLayout.getMeasuredHeight();
                return true;
            }
        });

        // A half-transparent black overlay over the whole content. It is shown while the album
        // popup is open and hidden again by onAlbumPopupDismissed.
        maskView = new View(this);
        maskView.setBackgroundColor(Color.BLACK);
        maskView.setAlpha(0.5f);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addContentView(maskView, param);
        maskView.setVisibility(View.GONE);
    }

    View maskView;


    /**
     * Builds a new popup on every call from the current albumList. If setAlbumList has not been
     * called yet, the list is still empty.
     */
    private void showAlbumPopup() {
        albumPopupWindow = new AlbumPopupWindow(this, albumList, this);
        albumPopupWindow.showAtLocation((View) findViewById(R.id.rl_image_select), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, popupYOffset);
        maskView.setVisibility(View.VISIBLE);
        albumPopupWindow.setOnDismissListener(this::onAlbumPopupDismissed);
    }

    private void onAlbumPopupDismissed() {
        maskView.setVisibility(View.GONE);
    }

    private void setup() {
        titleView.setText(R.string.select_image);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(getRightButtonText());
        albumTextView.setFocusable(true);
        albumTextView.setClickable(true);
        // In edit mode the send button and the preview entry are hidden; the edit button still
        // follows updateEditButton.
        if (isSelectWithEditMode()) {
            rightTextView.setVisibility(View.GONE);
            previewTextView.setVisibility(View.GONE);
        }
        if (selectImagesOnly) {
            previewTextView.setVisibility(View.GONE);
        }

        if (fullModeSelectable) {
            fullSizeCheckBox.setVisibility(View.VISIBLE);
            fullSizeTextView.setVisibility(View.VISIBLE);
        }

        // VIDEO is present only when the caller passed it in "DATA_SELECT_MEDIA_TYPE_ADD", because
        // initData itself adds only IMG.
        if (mediaTypes.contains(SelectMediaType.VIDEO)) {
            albumTextView.setText(R.string.all_medias);
        } else {
            albumTextView.setText(R.string.all_images);
        }

    }

    /**
     * True if either the intent flag or the fragment reports edit mode. It dereferences
     * imageSelectFragment, so it fails if called before initFragment.
     */
    public boolean isSelectWithEditMode() {
        return selectWithEdit || imageSelectFragment.isSelectWithEdit();
    }

    private void registerListener() {
        rightTextView.setOnClickListener(clickListener);
        albumTextView.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        editTextView.setOnClickListener(clickListener);
        previewTextView.setOnClickListener(clickListener);
        changeAlbumArea.setOnClickListener(clickListener);
        fullSizeCheckBox.setOnCheckedChangeListener(this::onFullSizeChecked);
    }

    /**
     * Refuses to turn full mode on while any selected item is over the limit. Example: with a 10
     * MB limit and a selected 12 MB item, checking shows the toast, and setChecked(false) fires
     * this listener again with isChecked false, which leaves fullMode false.
     */
    private void onFullSizeChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && hasOversizedItem()) {
            ToastUtil.showToast(R.string.full_img_size_limit, MicroVideoPathUtil.formatFileSize(AppConfig.fullImageSizeLimit));
            fullSizeCheckBox.setChecked(false);
            return;
        }
        fullMode = isChecked;
    }

    public List<SelectMediaType> mediaTypes = new ArrayList<>();
    final Activity activity = MediaSelectActivity.this;

    /**
     * mediaTypes ends up holding the caller's extra types followed by IMG. For example, extras of
     * [VIDEO] give [VIDEO, IMG], and with no extras it is just [IMG]. Only contains() is used on
     * it, so a repeated IMG changes nothing.
     */
    private void initData() {
        fromCordovaPlugin = getIntent().getBooleanExtra("from_cordova_plugin", false);
        selectWithEdit = getIntent().getBooleanExtra("selectImageWithEdit", false);
        imageCropMode = getIntent().getBooleanExtra("data_image_crop", false);
        selectImagesOnly = getIntent().getBooleanExtra("selectImages", false);
        // Unchecked cast of the serialized list. A missing extra keeps the empty default list.
        List<MediaItem> selectedList = (List<MediaItem>) getIntent().getSerializableExtra("multi_select_list");
        if (null != selectedList) {
            selectedMediaList = selectedList;
        }

        this.chooseImagesRequest = getIntent().getParcelableExtra("data_choose_image_request");

        // The request's own flag wins over the boolean extra read above.
        if (null != chooseImagesRequest) {
            fromCordovaPlugin = chooseImagesRequest.fromCordovaPlugin;
        }

        fullModeSelectable = getIntent().getBooleanExtra("DATA_OPEN_FULL_MODE_SELECT", false);

        ArrayList<SelectMediaType> extraMediaTypes = (ArrayList<SelectMediaType>) getIntent().getSerializableExtra("DATA_SELECT_MEDIA_TYPE_ADD");
        if (!CollectionUtils.isEmpty(extraMediaTypes)){
            mediaTypes.addAll(extraMediaTypes);
        }

        mediaTypes.add(SelectMediaType.IMG);

    }

    private void handleClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_common_right_text:
                // Tapping send with nothing selected does nothing.
                if (!selectedMediaList.isEmpty()) {
                    confirmSelection();
                }
                break;
            case R.id.title_bar_common_back:
                finish();
                activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.tv_edit: {
                // Edits the first item. updateEditButton shows this button only when exactly one
                // editable item is selected.
                Intent intent = ImageEditActivity.newIntent(MediaSelectActivity.this, selectedMediaList.get(0));
                startActivityForResult(intent, EDIT_IMAGE);
                break;
            }

            case R.id.tv_preview: {
                // An empty selection cannot be previewed. The toast text depends on whether videos
                // are selectable.
                if (selectedMediaList.isEmpty()) {
                    if (mediaTypes.contains(SelectMediaType.VIDEO)) {
                        Toast.makeText(MediaSelectActivity.this, getString(R.string.cannot_preview_media), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MediaSelectActivity.this, getString(R.string.cannot_preview_img), Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                // Hands the preview the selection, both full-mode flags, the request and the
                // effective edit mode. onPreviewResult handles the answer under
                // SELECT_PREVIEW_IMAGE.
                Intent intent = MediaPreviewActivity.newIntent(MediaSelectActivity.this, MediaPreviewActivity.FromAction.IMAGE_SELECT);
                intent.putExtra("image_select_list", (Serializable) selectedMediaList);
                intent.putExtra("DATA_SELECT_FULL_MODE", fullMode);
                intent.putExtra("DATA_OPEN_FULL_MODE_SELECT", fullModeSelectable);
                intent.putExtra("data_choose_image_request", chooseImagesRequest);
                intent.putExtra("selectImageWithEdit", isSelectWithEditMode());
                startActivityForResult(intent, SELECT_PREVIEW_IMAGE);
                break;
            }

            case R.id.select_media_album:
            case R.id.change_album_area:
                showAlbumPopup();

                break;
            default:
                break;
        }
    }

    /**
     * Modes are checked in this order: images-only, then edit mode, then the plain result. Edit
     * mode reads element 0, so the selection must not be empty on that path.
     */
    public void confirmSelection() {
        if (selectImagesOnly) {
            returnMultipleImages(selectedMediaList);
        } else if (isSelectWithEditMode()) {
            returnSingleImage(selectedMediaList.get(0));
        } else {
            finishWithSelection();
        }
    }

    private void initFragment() {
        fragmentSwitcher = new FragmentSwitcher(this, R.id.fragment_select_image);
        imageSelectFragment = new ImagePreviewFragment();
        fragmentSwitcher.addFragment(imageSelectFragment, ImagePreviewFragment.TAG);
    }

    /**
     * A null list is ignored, and the previous albums stay in place.
     */
    @Override
    public void setAlbumList(List<AlbumItem> albums) {
        if (null == albums) {
            return;
        }
        albumList = albums;
    }

    @Override
    public void onAlbumSelected(int position) {
        imageSelectFragment.switchAlbum(position);
        AlbumItem albumItem = albumList.get(position);
        albumTextView.setText(albumItem.getAlbumName());

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open album popup and only then leaves the screen.
        if (null != albumPopupWindow && albumPopupWindow.isShowing()) {
            albumPopupWindow.dismiss();
        } else {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }


    private void finishWithSelection() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // Plugin callers get compressed file paths. Compression runs on a worker thread behind the
        // loading dialog, and the result is set later from compressImagesAndReturn.
        if (fromCordovaPlugin) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show(R.string.compressing);
            compressImagesAndReturn(selectedMediaList, bundle, intent);
        } else {
            // Other callers get the MediaItem list as it is, plus the full-mode choice.
            bundle.putSerializable("GET_IMAGE_LIST_FLAG", (Serializable) selectedMediaList);
            bundle.putBoolean("DATA_SELECT_FULL_MODE", fullMode);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
            this.overridePendingTransition(R.anim.in_from_left,
                    R.anim.out_to_right);
        }
    }

    /**
     * Request codes that route onActivityResult to the edit handler or the preview handler.
     */
    private static final int EDIT_IMAGE = 10002;
    private static final int SELECT_PREVIEW_IMAGE = 10001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (SELECT_PREVIEW_IMAGE == requestCode) {
            onPreviewResult(resultCode, data);
        } else if (EDIT_IMAGE == requestCode) {
            onEditResult(resultCode, data);

        }
    }

    /**
     * A cancelled edit or missing data changes nothing. Otherwise the edited item becomes the
     * whole selection and is confirmed at once.
     */
    private void onEditResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || null == data) {
            return;
        }
        replaceSelection((MediaItem) data.getSerializableExtra(ImageEditActivity.DATA_EDITED_MEDIA_ITEM));

        confirmSelection();
    }

    /**
     * The preview may change both the selection and the full-mode flag. "image_send" decides
     * whether to finish now or to return to the grid.
     */
    private void onPreviewResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || null == data) {
            return;
        }
        List<MediaItem> imageList = (List<MediaItem>) data.getSerializableExtra("result_select_preview_image_intent");
        if (imageList == null) {
            return;
        }
        replaceSelectedMedia(imageList);
        boolean imageSend = data.getBooleanExtra("image_send", false);
        //用户可在预览重新选择是否全图
        fullMode = data.getBooleanExtra("DATA_SELECT_FULL_MODE", false);
        updateFullSizeState();

        if (imageSend) {
            confirmSelection();
        } else {
            // In edit mode, coming back without sending drops the selection, so the grid starts
            // empty again.
            if (isSelectWithEditMode()) {
                selectedMediaList.clear();
            }

            imageSelectFragment.refresh();

            refreshViews();
        }
    }

    /**
     * Only items whose isSelected flag is set count toward the limit.
     */
    private boolean hasOversizedItem() {
        for (MediaItem mediaItem : selectedMediaList) {
            if (mediaItem.isSelected && isSizeOverLimit(mediaItem.size)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strictly greater than the limit, so a file exactly at the limit is allowed.
     */
    public boolean isSizeOverLimit(long size) {
        return AppConfig.fullImageSizeLimit < size;
    }

    /**
     * Syncs the checkbox to fullMode. setChecked fires onFullSizeChecked, so a true fullMode with
     * an oversized item gets unchecked and cleared there.
     */
    private void updateFullSizeState() {
        long imagesTotalSize = 0;

        for (MediaItem selectedImage : selectedMediaList) {
            if (selectedImage.isSelected) {
                imagesTotalSize = imagesTotalSize + selectedImage.size;
            }
        }
        if (0L != imagesTotalSize) {
            fullSizeTextView.setText(getString(R.string.original_img));

        } else {
            fullSizeTextView.setText(getString(R.string.original_img));
        }

        fullSizeCheckBox.setChecked(fullMode);
    }

    /**
     * Clears and refills in place so the list instance stays the same.
     */
    private void replaceSelectedMedia(List<MediaItem> selected) {
        selectedMediaList.clear();
        selectedMediaList.addAll(selected);
    }

    private void replaceSelection(MediaItem mediaItem) {
        selectedMediaList.clear();
        selectedMediaList.add(mediaItem);
    }

    @Deprecated
    public void compressImagesAndReturn(final List<MediaItem> selectedImages, final Bundle bundle, final Intent intent) {
        // Compresses on a background thread in selection order, so imagePaths matches
        // selectedImages index by index.
        new Thread() {
            @Override
            public void run() {
                final ArrayList<String> imagePaths = new ArrayList<>();
                for (MediaItem mediaItem : selectedImages) {
                    String imagePath = FileSaveUtil.compressImage(MediaSelectActivity.this, mediaItem.filePath);
                    imagePaths.add(imagePath);
                }

                // loadingDialog is set by finishWithSelection before this starts. The finish step
                // is posted to the UI thread because it touches the dialog and the activity
                // result.
                if (null != loadingDialog) {
                    runOnUiThread(() -> returnCompressedImages(bundle, imagePaths, intent));
                }
            }

            private void returnCompressedImages(Bundle bundle, ArrayList<String> imagePaths, Intent intent) {
                loadingDialog.dismiss();
                bundle.putSerializable("imagePaths", imagePaths);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }.start();
    }

    /**
     * The label shows the count against the fragment's maximum. For example, 3 picked with a
     * maximum of 9 gives the button text followed by "(3/9)" in black; with 0 picked it shows the
     * plain text in gray.
     */
    public void updateRightText() {
        int selectSize = selectedMediaList.size();
        if (selectSize == 0) {
            rightTextView.setText(getRightButtonText());
            rightTextView.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
        } else {
            String rightStr = getRightButtonText() + "(" + selectSize + "/" + getMaxCount() + ")";
            rightTextView.setText(rightStr);
            rightTextView.setTextColor(getResources().getColor(R.color.common_item_black));
        }
    }

    private int getMaxCount() {
        return imageSelectFragment.getMaxSelectCount();
    }

    @NonNull
    public String getRightButtonText() {
        // The three caller modes that expect data back use the "done" text; otherwise the button
        // reads as send.
        if (fromCordovaPlugin || selectWithEdit || selectImagesOnly) {
            return getString(R.string.done);
        }
        return getString(R.string.button_send);
    }

    /**
     * Shown only for exactly one selected item that ImageEditUtil accepts. Any other count hides
     * it.
     */
    public void updateEditButton() {
        if (1 == selectedMediaList.size()) {
            if (!ImageEditUtil.isEditable(selectedMediaList.get(0))) {
                editTextView.setVisibility(View.GONE);
                return;
            }
            editTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
            editTextView.setVisibility(View.VISIBLE);
        } else {
            editTextView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty path returns without finishing the activity. Compression runs synchronously on the
     * calling thread.
     */
    public void returnSingleImage(MediaItem mediaItem) {
        if (TextUtils.isEmpty(mediaItem.filePath)) {
            return;
        }
        String newPath = FileSaveUtil.compressImage(this, mediaItem.filePath);
        returnSingleImageResult(newPath, mediaItem, "");
    }


    /**
     * Packs the original path as key, the compressed path, the given media id (empty from
     * returnSingleImage) and the compressed file's size and dimensions. It then finishes with
     * result code 272.
     */
    private void returnSingleImageResult(String newPath, MediaItem mediaItem, String uploadMediaCallback) {
        ImgSelectedResponseJson imgSelectedResponseJson = new ImgSelectedResponseJson();

        imgSelectedResponseJson.key = mediaItem.filePath;
        imgSelectedResponseJson.imagePath = newPath;
        imgSelectedResponseJson.mediaId = uploadMediaCallback;


        BitmapUtil.ImageFileInfo imageFileInfo = BitmapUtil.getImageFileInfo(newPath);
        imgSelectedResponseJson.imageInfo = new ImgSelectedResponseJson.ImageInfo();
        imgSelectedResponseJson.imageInfo.height = imageFileInfo.height;
        imgSelectedResponseJson.imageInfo.width = imageFileInfo.width;
        imgSelectedResponseJson.imageInfo.size = imageFileInfo.size;

        Intent intent = new Intent();
        intent.putExtra("data_select_imgs", imgSelectedResponseJson);
        setResult(272, intent);
        finish();

    }

    /**
     * Each item is compressed synchronously, in list order. Each entry's key is the original path,
     * and the list is returned under "data_select_imgs" with result code 288.
     */
    private void returnMultipleImages(List<MediaItem> list) {
        ArrayList<ImgSelectedResponseJson> selectedResponseJsons = new ArrayList<>();

        for (MediaItem mediaItem : list) {
            String newPath = FileSaveUtil.compressImage(this, mediaItem.filePath);

            BitmapUtil.ImageFileInfo imageFileInfo = BitmapUtil.getImageFileInfo(newPath);
            ImgSelectedResponseJson imgSelectedResponseJson = new ImgSelectedResponseJson();
            imgSelectedResponseJson.key = mediaItem.filePath;
            imgSelectedResponseJson.imagePath = newPath;
            imgSelectedResponseJson.imageInfo = new ImgSelectedResponseJson.ImageInfo();
            imgSelectedResponseJson.imageInfo.height = imageFileInfo.height;
            imgSelectedResponseJson.imageInfo.width = imageFileInfo.width;
            imgSelectedResponseJson.imageInfo.size = imageFileInfo.size;
            selectedResponseJsons.add(imgSelectedResponseJson);

        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data_select_imgs", selectedResponseJsons);

        intent.putExtras(bundle);
        setResult(288, intent);
        finish();
    }

    public boolean isFullMode() {
        return fullMode;
    }

    public boolean isFullModeSelectEnabled() {
        return fullModeSelectable;
    }


    /** How many items may be picked. */
    public int getMaxSelectCount() {
        // Delegates through getMaxCount to the fragment, so it needs initFragment to have run.
        return getMaxCount();
    }
}

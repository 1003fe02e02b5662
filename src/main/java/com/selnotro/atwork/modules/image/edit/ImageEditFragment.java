/*
 * Lets the user mark up one image, passed in as a MediaItem argument, either by freehand drawing
 * on a GraffitiView or by placing text on a MultiInputTextView, with one seven-color palette
 * shared by both. After the views are bound, the image loads asynchronously, the result of b.a on
 * it becomes mBitmap, and draw mode is applied. Changing mode takes two steps: switchMode updates
 * buttons, visibility and the selected color, then applyMode hands mBitmap to the newly shown
 * view, first merging pending edits from the other view into mBitmap. On send, the bitmap is
 * encoded and saved on a thread pool, and the saved path goes back to the calling activity inside
 * the MediaItem.
 */
package com.selnotro.atwork.modules.image.edit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jarlen.photoedit.operate.ImageObject;
import cn.jarlen.photoedit.operate.MultiInputTextView;
import cn.jarlen.photoedit.operate.TextObject;
import cn.jarlen.photoedit.scrawl.GraffitiView;

import com.velbevan.threadpool.ThreadPoolHolder;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.FileSaveUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.image.activity.ImageEditActivity;
import com.selnotro.atwork.modules.image.component.ImageTextEditFragment;
import com.selnotro.atwork.modules.image.component.ItemEnlargeImageView;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.Map;

public class ImageEditFragment extends BaseFragment {

    /**
     * 绘图模式
     */
    enum EditMode {
        DRAW,       // 涂鸦模式
        TEXT;       // 文字模式
    }

    /**
     * 画笔颜色
     */
    enum PaintColor {
        WHITE,      // 白色
        RED,        // 红色
        GREEN,      // 绿色
        YELLOW,     // 黄色
        BLUE,       // 蓝色
        VIOLET,     // 紫色
        ORANGE      // 橙色
    }

    private LinearLayout imageContainer;
    private GraffitiView graffitiView;
    private MultiInputTextView multiInputText;
    private RelativeLayout bottomBar;
    private TextView sendText;
    private TextView cancelText;
    private ImageView textInputButton;
    private ImageView graffitiButton;

    private HorizontalScrollView subsetScroll;
    private FrameLayout redContainer;
    private View redDot;
    private FrameLayout violetContainer;
    private View violetDot;
    private FrameLayout yellowContainer;
    private View yellowDot;
    private FrameLayout greenContainer;
    private View greenDot;
    private FrameLayout blueContainer;
    private View blueDot;
    private FrameLayout orangeContainer;
    private View orangeDot;
    private FrameLayout whiteContainer;
    private View whiteDot;
    private ImageView rollbackButton;
    private ItemEnlargeImageView previewImage;

    private MediaItem mediaItem;

    /**
     * Starts as DRAW so the first tap on the graffiti button does nothing; onViewCreated also sets
     * DRAW explicitly through switchMode.
     */
    private EditMode editMode = EditMode.DRAW;
    /**
     * Only a starting value: switchMode selects RED in both modes, so WHITE is never the color in
     * effect once the view is set up.
     */
    private PaintColor currentColor = PaintColor.WHITE;
    private Bitmap mBitmap;

    /** Edits were flattened into mBitmap on a change of mode. */
    private boolean mEditsFlattened;

    /**
     * Maps each palette color to its button so highlightColorButton can mark one and clear the
     * rest; it stays empty until initColorButtons runs from initData.
     */
    private HashMap<PaintColor, FrameLayout> colorContainers = new HashMap<>();

    /**
     * Any code can call this to make the open editor run aS() on its text view; the action string
     * must match the IntentFilter in registerBroadcast.
     */
    public static void sendTextInputRefresh() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent("action_refresh_input_text"));
    }

    /**
     * Listens from onCreate until onDestroy, so it is registered before the view fields exist.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            multiInputText.aS();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterBroadcast in onDestroy; the receiver must be removed there or the
        // LocalBroadcastManager singleton keeps a reference to this fragment.
        registerBroadcast();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners use the view fields, so those must already be assigned by initViews.
        registerListener();
        // Must come before switchMode: initData fills colorContainers, which selectColor needs to
        // show the highlight, and it reads mediaItem, which onActivityCreated uses.
        initData();
        // Only the UI state is set here; applyMode waits for the image, because it needs mBitmap's
        // size.
        switchMode(EditMode.DRAW);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        // The image is decoded from the item's file path with memory caching enabled; nothing
        // happens if loading fails, so mBitmap stays null and both mode buttons keep returning
        // early.
        ImageLoaderUtil.loadImage(mediaItem.filePath, null, builder.build(), new ImageLoaderUtil.ImageLoadCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                // This is the one place the loaded image enters the editor; all later edits build
                // on this bitmap.
                mBitmap = cn.jarlen.photoedit.operate.b.a(getActivity(), bitmap, graffitiView);
                // editMode is already DRAW here, so only the graffiti view is resized and given
                // the bitmap.
                applyMode(EditMode.DRAW);
            }

            @Override
            public void onImageLoadFailed() {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcast();
    }

    @Override
    protected void initViews(View view) {
        bottomBar = (RelativeLayout) view.findViewById(R.id.ll_function_bottom);
        sendText = (TextView) view.findViewById(R.id.tv_send);
        textInputButton = (ImageView) view.findViewById(R.id.iv_text_input);
        graffitiButton = (ImageView) view.findViewById(R.id.iv_graffiti);
        cancelText = (TextView) view.findViewById(R.id.tv_cancel);

        subsetScroll = (HorizontalScrollView) view.findViewById(R.id.hs_subset_function);
        violetContainer = (FrameLayout) view.findViewById(R.id.fl_violet);
        violetDot = view.findViewById(R.id.v_violet);
        blueContainer = (FrameLayout) view.findViewById(R.id.fl_blue);
        blueDot = view.findViewById(R.id.v_blue);
        greenContainer = (FrameLayout) view.findViewById(R.id.fl_green);
        greenDot = view.findViewById(R.id.v_green);
        yellowContainer = (FrameLayout) view.findViewById(R.id.fl_yellow);
        yellowDot = view.findViewById(R.id.v_yellow);
        orangeContainer = (FrameLayout) view.findViewById(R.id.fl_orange);
        orangeDot = view.findViewById(R.id.v_orange);
        redContainer = (FrameLayout) view.findViewById(R.id.fl_red);
        redDot = view.findViewById(R.id.v_red);
        whiteContainer = (FrameLayout) view.findViewById(R.id.fl_white);
        whiteDot = view.findViewById(R.id.v_white);
        rollbackButton = (ImageView) view.findViewById(R.id.iv_rollback);
        previewImage = (ItemEnlargeImageView) view.findViewById(R.id.image_preview);
        graffitiView = (GraffitiView) view.findViewById(R.id.v_draw);
        multiInputText = (MultiInputTextView) view.findViewById(R.id.v_add_text);
        imageContainer = (LinearLayout) view.findViewById(R.id.ll_image_edit_show);
    }

    private void registerListener() {
        // The rollback button is only visible in DRAW mode, so bd() is only reachable while
        // drawing.
        rollbackButton.setOnClickListener(v -> graffitiView.bd());
        cancelText.setOnClickListener(v -> onCancelClick(v));
        sendText.setOnClickListener(v -> onSendClick(v));
        whiteContainer.setOnClickListener(v -> onWhiteClick(v));
        // Every color button does the same two steps, inline or through a small helper: store and
        // highlight the color, then push it to the active view.
        redContainer.setOnClickListener(v -> {
            selectColor(PaintColor.RED);
            applyColorToSelection();
        });
        greenContainer.setOnClickListener(v -> {
            selectColor(PaintColor.GREEN);
            applyColorToSelection();
        });
        blueContainer.setOnClickListener(v -> onBlueClick(v));
        orangeContainer.setOnClickListener(v -> {
            selectColor(PaintColor.ORANGE);
            applyColorToSelection();
        });
        violetContainer.setOnClickListener(v -> onVioletClick(v));
        yellowContainer.setOnClickListener(v -> onYellowClick(v));
        graffitiButton.setOnClickListener(v -> onGraffitiClick(v));
        textInputButton.setOnClickListener(v -> onTextInputClick(v));
    }

    private void onCancelClick(View v) {
        // 点击取消
        handleBackPress();
    }

    /**
     * Only edits reported by aV() or flattened on a change of mode are rendered and saved.
     * Otherwise the media item goes back unchanged.
     */
    private void onSendClick(View v) {
        // Starts from mEditsFlattened so edits merged on an earlier mode change still count.
        // Example: draw a stroke, switch to text (the stroke is merged), add no text, send;
        // hasImage is true and the merged drawing is saved.
        boolean hasImage = mEditsFlattened;
        if (EditMode.TEXT == editMode) {
            // 点击确认按钮, 获取图片
            if (multiInputText.aV()) {
                hasImage = true;
                // The text view's rendering replaces mBitmap, so the saved file includes the text
                // layer.
                mBitmap = multiInputText.getBitmapByView();
            }
        } else if (EditMode.DRAW == editMode) {
            if (graffitiView.aV()) {
                hasImage = true;
                mBitmap = graffitiView.getGraffitiBitmap();
            }
        }
        if (hasImage) {
            // 图片缓存到本地
            final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
            // Encoding and writing run off the main thread on the shared pool; the loading dialog
            // stays up until onPostExecute.
            new AsyncTask<Void, Void, String>(){

                @Override
                protected String doInBackground(Void... params) {
                    byte[] data= BitmapUtil.bitmapToBytes(mBitmap);
                    // A null or empty encoding yields a null path, and then onFilePathReady only
                    // dismisses the dialog: the editor stays open and nothing is returned.
                    if (null != data && 0 != data.length) {
                        return FileSaveUtil.saveImage(AtworkApplication.baseContext, data, null, false);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    onFilePathReady(s);
                }

                protected void onFilePathReady(String path) {
                    loadingDialog.dismiss();
                    if (!StringUtils.isEmpty(path)) {
                        // The caller's item is changed in place to point at the saved copy, so the
                        // activity result carries the new path.
                        mediaItem.filePath = path;
                        returnResultAndFinish();
                    }
                }
            }.executeOnExecutor(ThreadPoolHolder.getExecutor());
        } else {
            // With no edits the original item goes back untouched, still with RESULT_OK.
            returnResultAndFinish();
        }
    }


    private void onWhiteClick(View v) {
        selectColor(PaintColor.WHITE);
        applyColorToSelection();
    }

    private void onBlueClick(View v) {
        selectColor(PaintColor.BLUE);
        applyColorToSelection();
    }

    private void onVioletClick(View v) {
        selectColor(PaintColor.VIOLET);
        applyColorToSelection();
    }

    private void onYellowClick(View v) {
        selectColor(PaintColor.YELLOW);
        applyColorToSelection();
    }

    private void onGraffitiClick(View v) {
        // Ignored while already drawing or before the image has loaded; applyMode reads mBitmap's
        // size and would fail on null.
        if (EditMode.DRAW == editMode || null == mBitmap) {
            return;
        }
        switchMode(EditMode.DRAW);
        applyMode(EditMode.DRAW);
    }

    private void onTextInputClick(View v) {
        // Same guard as onGraffitiClick, for text mode.
        if (EditMode.TEXT == editMode || null == mBitmap) {
            return;
        }
        switchMode(EditMode.TEXT);
        applyMode(EditMode.TEXT);
    }

    private void handleBackPress() {
        // Any merged or pending edit makes the user confirm giving up; with none, the screen
        // closes at once without setting a result.
        if (mEditsFlattened || multiInputText.aV() || graffitiView.aV()) {
            new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE).setContent(R.string.not_yet_save_content).setPositiveText(R.string.give_up).setOnConfirmListener(dialog -> onGiveUpConfirmed(dialog)).show();
        } else {
            finish();
        }
    }

    private void onGiveUpConfirmed(AlertDialogListener dialog) {
        finish();
    }

    private void returnResultAndFinish() {
        Intent data = new Intent();
        data.putExtra(ImageEditActivity.DATA_EDITED_MEDIA_ITEM, mediaItem);
        // The result is set before finish() so the caller receives the edited item.
        getActivity().setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void selectColor(PaintColor paintColor) {
        currentColor = paintColor;
        highlightColorButton(paintColor);
    }

    private void initData() {
        // The item comes in as a Serializable under ImageEditActivity.DATA_MEDIA_ITEM.
        mediaItem = (MediaItem) getArguments().getSerializable(ImageEditActivity.DATA_MEDIA_ITEM);
        initColorButtons();
    }

    /**
     * Changes only buttons, visibility and the selected color; applyMode must follow once mBitmap
     * exists. The color resets to RED on every switch, so a choice made in one mode is not carried
     * over.
     */
    private void switchMode(EditMode editMode) {
        this.editMode = editMode;
        switch (this.editMode) {
            case DRAW:
                graffitiButton.setImageResource(R.mipmap.icon_graffiti_open);
                textInputButton.setImageResource(R.mipmap.icon_text_input_close);
                rollbackButton.setVisibility(View.VISIBLE);
                graffitiView.setVisibility(View.VISIBLE);
                multiInputText.setVisibility(View.GONE);
                selectColor(PaintColor.RED);
                break;
            case TEXT:
                graffitiButton.setImageResource(R.mipmap.icon_graffiti_close);
                textInputButton.setImageResource(R.mipmap.icon_text_input_open);
                rollbackButton.setVisibility(View.GONE);
                graffitiView.setVisibility(View.GONE);
                multiInputText.setVisibility(View.VISIBLE);
                selectColor(PaintColor.RED);
                break;
        }
    }

    /**
     * Precondition: mBitmap is not null. Pending edits in the view being left are merged into
     * mBitmap before it is handed to the new view, so each mode starts from the latest image; the
     * old view is then reset (aQ() or clearPath()) and mEditsFlattened records that mBitmap
     * carries edits.
     */
    private void applyMode(EditMode editMode) {
        switch (editMode) {
            case DRAW:
                if (multiInputText.aV()) {
                    mBitmap = multiInputText.getBitmapByView();
                    mEditsFlattened = true;
                    multiInputText.aQ();
                }
                // The view is sized to the bitmap's pixel dimensions, e.g. a 1080×720 bitmap gives
                // 1080×720 px layout params.
                LinearLayout.LayoutParams drawLayoutParams = new LinearLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight());
                graffitiView.setLayoutParams(drawLayoutParams);
                graffitiView.setBitmap(mBitmap);
                // Pushes the color that switchMode just selected to the graffiti view.
                applyColorToSelection();
                break;
            case TEXT:
                if (graffitiView.aV()) {
                    mBitmap = graffitiView.getGraffitiBitmap();
                    mEditsFlattened = true;
                    graffitiView.clearPath();
                }
                multiInputText.setBitmap(mBitmap);
                LinearLayout.LayoutParams multiLayoutParams = new LinearLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight());
                multiInputText.setLayoutParams(multiLayoutParams);
                multiInputText.setMultiAdd(true);
                // Text mode sets its color directly instead of through applyColorToSelection.
                multiInputText.setColor(getColor());
                // Each edit request on a text object opens the text editing dialog for that
                // object.
                multiInputText.setOnEditTextListener(object -> showTextEditDialog(object));
                // The bitmap's center goes to j(); for 1080×720 that is (540, 360), using integer
                // division.
                int x = mBitmap.getWidth() / 2;
                int y = mBitmap.getHeight() / 2;
                multiInputText.j(x, y);
                break;
        }
    }

    private void showTextEditDialog(TextObject object) {
        // aR() runs before the dialog opens; the TextObject goes to the dialog as a Parcelable
        // under "data_text_obj".
        multiInputText.aR();
        ImageTextEditFragment imageTextEditFragment = new ImageTextEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("data_text_obj", object);
        imageTextEditFragment.setArguments(args);
        imageTextEditFragment.show(getChildFragmentManager(), "imgedit_edittext");
    }

    private void applyColorToSelection() {
        // Only the view for the current mode is updated; the stored color from getColor() becomes
        // the default for new strokes or text.
        if (EditMode.DRAW == editMode) {
            graffitiView.setColor(getColor());
        } else if (EditMode.TEXT == editMode) {
            multiInputText.setColor(getColor());
            ImageObject selected = multiInputText.getSelected();
            // In text mode the selected text object is recolored too, and its size is set to 24 dp
            // converted by DensityUtil; commit() and invalidate() make the change show.
            if (null != selected && selected instanceof TextObject) {
                TextObject textObject = (TextObject) selected;
                textObject.setColor(getColor());
                textObject.setTextSize(DensityUtil.dip2px(getActivity(), 24.0F));
                textObject.commit();
                multiInputText.invalidate();
            }
        }
    }

    private void registerBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(refreshReceiver, new IntentFilter("action_refresh_input_text"));
    }

    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(refreshReceiver);
    }

    @Override
    protected boolean onBackPressed() {
        handleBackPress();
        // Returning true tells BaseFragment the back press was handled, so the confirm dialog can
        // appear instead of the screen closing.
        return true;
    }

    private void highlightColorButton(PaintColor paintColor) {
        // Exactly one container gets the picked background; the rest are cleared with resource 0,
        // so a stale highlight never lingers.
        for (Map.Entry<PaintColor, FrameLayout> entry : colorContainers.entrySet()) {
            if (paintColor == entry.getKey()) {
                entry.getValue().setBackgroundResource(R.mipmap.icon_color_picked);
            } else {
                entry.getValue().setBackgroundResource(0);
            }
        }
    }

    private int getColor() {
        // White is the fallback, but every PaintColor has a case, so the fallback only matters if
        // a value is added without a case.
        int color = ContextCompat.getColor(getActivity(), R.color.white);
        switch (currentColor) {
            case WHITE:
                //白色
                color = ContextCompat.getColor(getActivity(), R.color.white);
                break;
            case RED:
                //红色
                color = ContextCompat.getColor(getActivity(), R.color.red);
                break;
            case GREEN:
                //绿色
                color = ContextCompat.getColor(getActivity(), R.color.green);
                break;
            case YELLOW:
                //黄色
                color = ContextCompat.getColor(getActivity(), R.color.yellow);
                break;
            case BLUE:
                //蓝色
                color = ContextCompat.getColor(getActivity(), R.color.blue);
                break;
            case VIOLET:
                //紫色
                color = ContextCompat.getColor(getActivity(), R.color.violet);
                break;
            case ORANGE:
                //橙色
                color = ContextCompat.getColor(getActivity(), R.color.orange);
                break;
        }
        return  color;
    }

    /**
     * All seven colors are mapped here; highlightColorButton shows nothing for any color missing
     * from this map.
     */
    private void initColorButtons() {
        colorContainers.put(PaintColor.BLUE, blueContainer);
        colorContainers.put(PaintColor.WHITE, whiteContainer);
        colorContainers.put(PaintColor.GREEN, greenContainer);
        colorContainers.put(PaintColor.RED, redContainer);
        colorContainers.put(PaintColor.ORANGE, orangeContainer);
        colorContainers.put(PaintColor.YELLOW, yellowContainer);
        colorContainers.put(PaintColor.VIOLET, violetContainer);
    }
}

/*
 * Displays a file either as a zoomable image or in a TbsReaderView embedded in the layout.
 * findViews builds the reader and inserts it into its container. onViewCreated then reads the path
 * and source from the arguments and shows image or GIF files in the preview view; all other files
 * go to the reader. A low-alpha black watermark is overlaid only for files opened from email while
 * the domain setting is "show". The reader is stopped in both onDestroyView and onDestroy.
 */
package com.selnotro.atwork.modules.file.browse;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.modules.image.component.ItemEnlargeImageView;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ImageLoaderUtil;
import com.selnotro.watermark.util.WatermarkHelper;
import com.tencent.smtt.sdk.TbsReaderView;

public class OfficeFileFragment extends BaseFragment implements TbsReaderView.ReaderCallback {

    private RelativeLayout mRlRoot;
    private TbsReaderView tbsReaderView;
    private FrameLayout readerContainer;
    private String filePath;
    private ItemEnlargeImageView previewImageView;
    private View watermarkView;
    private String fromSource;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_office_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Relies on findViews having already assigned previewImageView; tapping the preview
        // finishes the activity through onPreviewTagClick.
        previewImageView.setScaleGesture();
        previewImageView.setOnTagListener(() -> this.onPreviewTagClick());

        // Must run before loadPreview, which reads filePath.
        initData();

        loadPreview();

        if(shouldShowWatermark()) {
            watermarkView.setVisibility(View.VISIBLE);
            // setAlphaComponent takes alpha from 0 to 255, so 30 gives black at roughly 12 percent
            // opacity.
            WatermarkHelper.addWatermark(mActivity, watermarkView, -1, ColorUtils.setAlphaComponent(ContextCompat.getColor(getActivity(), R.color.black), 30));
        }
    }

    private boolean onPreviewTagClick() {
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tbsReaderView.onStop();
    }

    @Override
    protected void findViews(View rootView) {
        mRlRoot = (RelativeLayout) rootView.findViewById(R.id.rl_root);
        readerContainer = (FrameLayout) rootView.findViewById(R.id.fl_tbs_reader_view);
        watermarkView = rootView.findViewById(R.id.watermark_bg);
        previewImageView = (ItemEnlargeImageView) rootView.findViewById(R.id.iv_preview);

        // The fragment is the reader's callback. The view goes in at index 0, below any other
        // children of the container, and fills it.
        tbsReaderView = new TbsReaderView(mActivity, this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        readerContainer.addView(tbsReaderView, 0, params);
    }

    private void initData() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            // Without arguments, filePath and fromSource stay null.
            filePath = bundle.getString("DATA_FILE_PATH");
            fromSource = bundle.getString("DATA_FROM");
        }
    }

    private void loadPreview() {
        if (isPreviewableType(filePath)) {
            previewImageView.setVisibility(View.VISIBLE);

            ImageLoaderUtil.displayImage(filePath, previewImageView, ImageLoaderUtil.buildOptions(false, false, true));

        } else {
            openInTbsReader();
        }
    }

    private void openInTbsReader() {
        // open the file in the TBS reader if it accepts the file's extension
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        // These keys are read by the TBS reader: the source file, a working folder under the
        // external storage root, and whether its bar is shown.
        bundle.putString("tempPath", Environment.getExternalStorageDirectory() + "/" + "TbsReaderTemp");
        bundle.putBoolean("is_bar_show", false);

        // preOpen decides from the extension whether the reader can handle the file; if not,
        // nothing is opened and the container stays empty.
        if (tbsReaderView.preOpen(getFileExtension(filePath), false)) {
            tbsReaderView.openFile(bundle);
        }
    }

    /**
     * Returns the text after the last dot: "report.docx" gives "docx". With no dot, lastIndexOf
     * gives -1, start becomes 0 and the whole string comes back, so "README" gives "README".
     */
    private String getFileExtension(String s) {
        int start = s.lastIndexOf(".") + 1;
        return s.substring(start);
    }

    @Override
    protected boolean onBackPressed() {
        mActivity.finish();
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tbsReaderView.onStop();
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {
        // Reader actions are only logged with their code; no action changes the fragment.
        Log.e("reader", "result int = " + integer);
    }

    private boolean shouldShowWatermark() {
        // Only the "email" source can show a watermark. A null source fails equals and returns
        // false, and the setting is compared without regard to case.
        if ("email".equals(fromSource)) {
            return "show".equalsIgnoreCase(DomainSettingsManager.getInstance().getEmailWatermarkSetting());
        }

        return false;
    }

    /**
     * Static, so other code can choose a viewer before opening this fragment; only still images
     * and GIFs count as previewable.
     */
    public static boolean isPreviewableType(String filePath) {
        FileData.FileType fileType = FileData.getFileType(filePath);

        switch (fileType) {
            case File_Image:
            case File_Gif:
                return true;

            default:
                return false;
        }
    }
}

/*
 * Shows the media list from the intent in a ViewPager, one ImageView per page, and keeps a page
 * title and pick box in step with the current page through showPosition. Where it was opened from
 * (FromAction) decides the whole flow. From the picker, the pick box writes each item's
 * isSelected, and both back and send end with RESULT_OK and the still-picked items. From the
 * camera, the boxes are hidden, back cancels and send returns only the first item's path.
 */
package com.selnotro.atwork.modules.image.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.utils.ImageLoaderUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen look at picked media ("image_select_list") before they go: from the picker each can
 * be unpicked and "original" switched, and back or send returns what stays picked
 * ("result_select_preview_image_intent", "image_send", "DATA_SELECT_FULL_MODE"); after the camera,
 * send returns the photo's path ("data_img_path").
 */
public class MediaPreviewActivity extends AtworkBaseActivity {

    /**
     * Decides which boxes show and what back and send return; it is read from the
     * "DATA_FROM_ACTION" extra.
     */
    public enum FromAction {
        IMAGE_SELECT, CAMERA
    }

    private FromAction mFromAction;

    private final List<MediaItem> mItems = new ArrayList<>();

    private ViewPager mPager;

    private TextView mTitleView;

    private CheckBox mSelectBox;

    private CheckBox mFullModeBox;

    /**
     * Sets only where it was opened from; the caller adds "image_select_list" and the full-mode
     * extras itself.
     */
    public static Intent newIntent(Context context, FromAction fromAction) {
        return new Intent(context, MediaPreviewActivity.class).putExtra("DATA_FROM_ACTION", fromAction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_preview);
        mFromAction = (FromAction) getIntent().getSerializableExtra("DATA_FROM_ACTION");
        // A missing list leaves mItems empty, which showPosition and returnResult allow for.
        List<MediaItem> items = (List<MediaItem>) getIntent().getSerializableExtra("image_select_list");
        if (null != items) {
            mItems.addAll(items);
        }
        mTitleView = findViewById(R.id.title_bar_common_title);
        mPager = findViewById(R.id.vp_media_preview);
        mSelectBox = findViewById(R.id.cb_preview_select);
        mFullModeBox = findViewById(R.id.cb_preview_full_image);
        TextView sendView = findViewById(R.id.title_bar_common_right_text);
        sendView.setVisibility(View.VISIBLE);
        sendView.setText(R.string.button_send);
        sendView.setOnClickListener(v -> returnResult(true));
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());

        boolean fromCamera = FromAction.CAMERA == mFromAction;
        mSelectBox.setVisibility(fromCamera ? View.GONE : View.VISIBLE);
        // The original switch shows only from the picker and only when the caller asks for it. Its
        // checked state is always taken from the extra, so returnResult passes that value back
        // unchanged when the switch is hidden.
        mFullModeBox.setVisibility(!fromCamera && getIntent().getBooleanExtra("DATA_OPEN_FULL_MODE_SELECT", false) ? View.VISIBLE : View.GONE);
        mFullModeBox.setChecked(getIntent().getBooleanExtra("DATA_SELECT_FULL_MODE", false));
        // Writes to whatever item is on screen; onPageSelected then re-reads the flag for the new
        // page, so the box follows the page.
        mSelectBox.setOnClickListener(v -> mItems.get(mPager.getCurrentItem()).isSelected = mSelectBox.isChecked());

        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Returns the ImageView itself as the page key, which is why isViewFromObject
                // compares the view with the object.
                ImageView imageView = new ImageView(MediaPreviewActivity.this);
                ImageLoaderUtil.displayImage(mItems.get(position).filePath, imageView, ImageLoaderUtil.buildOptions(false, false, true));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        // Camera shots count as picked without a box to tick.
        if (fromCamera) {
            for (MediaItem item : mItems) {
                item.isSelected = true;
            }
        }
        showPosition(0);
    }

    private void showPosition(int position) {
        // With 5 items and position 2 the title reads "3/5"; with none it is blank.
        mTitleView.setText(mItems.isEmpty() ? "" : (position + 1) + "/" + mItems.size());
        if (!mItems.isEmpty()) {
            mSelectBox.setChecked(mItems.get(position).isSelected);
        }
    }

    @Override
    public void onBackPressed() {
        // From the camera, back discards the shot instead of returning it.
        if (FromAction.CAMERA == mFromAction) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        returnResult(false);
    }

    private void returnResult(boolean send) {
        Intent data = new Intent();
        if (FromAction.CAMERA == mFromAction) {
            // Only the first item's path goes back, or null when there were none.
            data.putExtra("data_img_path", mItems.isEmpty() ? null : mItems.get(0).filePath);
        } else {
            ArrayList<MediaItem> selected = new ArrayList<>();
            for (MediaItem item : mItems) {
                if (item.isSelected) {
                    selected.add(item);
                }
            }
            // Keeps list order: items A (picked), B and C (picked) give [A, C]. image_send tells
            // the caller whether this was send (true) or back (false).
            data.putExtra("result_select_preview_image_intent", (Serializable) selected);
            data.putExtra("image_send", send);
            data.putExtra("DATA_SELECT_FULL_MODE", mFullModeBox.isChecked());
        }
        setResult(RESULT_OK, data);
        finish();
    }
}

/*
 * Lets the user choose one of six text sizes on a slider, previews the size on three sample lines
 * and saves it on Done. onViewCreated reads the stored index, schedules a preview and places both
 * slider thumbs on that index. Each slider move updates the index and schedules another preview.
 * Done stores the index, resets MainActivity state and relaunches it about 100 ms later. From then
 * on, isSaving blocks repeated Done taps and back presses.
 */
package com.selnotro.atwork.modules.setting.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.seekbar.BaseSeekBar;
import com.selnotro.atwork.component.seekbar.sliding.SlidingSeekBar;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.support.BaseFragment;

public class TextSizeSettingFragment extends BaseFragment {

    private ImageView backButton;
    private TextView titleView;
    private TextView doneButton;
    private TextView preview1;
    private TextView preview2;
    private TextView preview3;
    private SlidingSeekBar textSizeSlider;
    /**
     * Index into the six sizes handled by applyPreviewTextSize. It is shared by the slider
     * callback, the preview and onDoneClicked.
     */
    private int textSizeIndex;
    /**
     * Hosting activity captured in onAttach; used for settings access and for runOnUiThread.
     */
    private Activity mActivity;

    private boolean isSaving = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_textsize_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textSizeIndex = AgreementSettings.getInstance().getTextSizeIndex(mActivity);

        scheduleTextSizeUpdate();

        // Both thumbs get the same index, so the range bar works as a single-value slider.
        textSizeSlider.setThumbIndices(textSizeIndex, textSizeIndex);

        registerListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        titleView = (TextView) view.findViewById(R.id.title_bar_common_title);
        titleView.setText(R.string.set_text_size);

        doneButton = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        doneButton.setText(getString(R.string.done));
        doneButton.setVisibility(View.VISIBLE);

        preview1 = (TextView) view.findViewById(R.id.preview1);
        preview2 = (TextView) view.findViewById(R.id.preview2);
        preview3 = (TextView) view.findViewById(R.id.preview3);


        textSizeSlider = (SlidingSeekBar) view.findViewById(R.id.textsize_setting_bar);
    }

    private void registerListener() {
        backButton.setOnClickListener(v -> onBackPressed());

        doneButton.setOnClickListener(this::onDoneClicked);

        textSizeSlider.setOnRangeBarChangeListener(this::onRangeChanged);
    }


    private void onDoneClicked(View v) {
        if (isSaving) {
            return;
        }

        // Set before the index is saved and not cleared in this class, so any later Done tap or
        // back press is ignored.
        isSaving = true;

        AgreementSettings.getInstance().setTextSizeIndex(mActivity, textSizeIndex);


        MainActivity.resetState();
        // The relaunch uses MainActivity.createIntent with CLEAR_TOP and runs about 100 ms after
        // the click, once this handler has returned.
        new Handler().postDelayed(this::restartMainActivity, 100);
    }


    private void restartMainActivity() {
        Intent intent = MainActivity.createIntent(getActivity(), true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The thumbs are set from the reported pins, and only the left pin is used as the chosen
     * index.
     */
    private void onRangeChanged(BaseSeekBar bar, int leftPinIndex, int rightPinIndex) {
        textSizeSlider.setThumbIndices(leftPinIndex, rightPinIndex);
        textSizeIndex = leftPinIndex;

        scheduleTextSizeUpdate();
    }

    /**
     * The preview update runs about 100 ms later. Quick slider moves each queue their own update,
     * and each update reads whatever index is current when it runs.
     */
    private void scheduleTextSizeUpdate() {
        new Handler().postDelayed(this::postTextSizeUpdate, 100);
    }

    private void postTextSizeUpdate() {
        // runOnUiThread runs the action at once when called on the UI thread, so the preview is
        // applied directly when the Handler was created there.
        mActivity.runOnUiThread(this::applyPreviewTextSize);
    }

    /**
     * Sizes rise by 2 sp per step from 12 sp: index 0 gives 12 sp and index 3 gives 18 sp. The
     * same size is applied to all three previews.
     */
    private void applyPreviewTextSize() {
        float textSize = 0;
        switch (textSizeIndex) {
            case 0:
                textSize = 12;
                break;
            case 1:
                textSize = 14;
                break;
            case 2:
                textSize = 16;
                break;
            case 3:
                textSize = 18;
                break;
            case 4:
                textSize = 20;
                break;
            case 5:
                textSize = 22;
                break;
        }

        preview1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        preview2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        preview3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Back closes the screen only while no save is pending; false is returned either way.
     */
    @Override
    protected boolean onBackPressed() {
        if (!isSaving) {
            finish();
        }

        return false;
    }
}

/*
 * Lets the user type feedback text and submit it to the server together with the app's version
 * name. A text watcher keeps the send button disabled while the field is empty and updates a
 * character counter out of 1000. Sending checks the length, shows a loading dialog and calls
 * FeedbackNetService with this fragment as the callback. The success callback dismisses the dialog
 * and closes the screen; the failure callback dismisses it and shows an error toast, leaving the
 * screen open. The mActivity field from onAttach is shared by the dialog and the network call.
 */
package com.selnotro.atwork.modules.aboutatwork.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.feedback.FeedbackNetService;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.utils.AppInfoUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtil;
import com.rockerhieu.emojicon.EmojiconEditText;

public class FeedbackFragment extends BaseFragment implements FeedbackNetService.OnFeedbackListener {

    private static final String TAG = "c";
    private TextView mTvTitle;
    private ImageView backButton;
    private TextView sendButton;
    private EmojiconEditText feedbackEdit;
    private TextView numberText;
    private LoadingDialog progressDialog;

    /**
     * Kept from onAttach so the loading dialog and the network request have an Activity to use.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both calls use the views looked up in initViews, so those fields must already be set at
        // this point.
        registerListener();
        initData();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void initViews(View v) {
        backButton = (ImageView) v.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) v.findViewById(R.id.title_bar_common_title);
        sendButton = (TextView) v.findViewById(R.id.title_bar_common_right_text);
        // Starts disabled and grey because the feedback field is empty when the screen opens.
        sendButton.setEnabled(false);
        sendButton.setTextColor(this.getResources().getColor(R.color.title_bar_rightest_text_gray));

        feedbackEdit = (EmojiconEditText) v.findViewById(R.id.feedback_edit);
        numberText = (TextView) v.findViewById(R.id.feedback_number_tv);
    }

    private void registerListener() {
        feedbackEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only emptiness decides the button state; the 1000 limit is not checked here but
                // in onSendClick.
                if (StringUtils.isEmpty(s.toString())){
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(FeedbackFragment.this.getResources().getColor(R.color.title_bar_rightest_text_gray));
                } else {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(FeedbackFragment.this.getResources().getColor(R.color.common_item_black));
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilt after every edit, e.g. a count of 12 shows "12/1000".
                String text = StringUtils.getCharLength(s.toString()) + "/1000";
                numberText.setText(text);
            }
        });

        backButton.setOnClickListener(v -> onBackPressed());
        sendButton.setOnClickListener(v -> onSendClick(v));
    }

    private void onSendClick(View v) {
        String text = feedbackEdit.getText().toString();
        int num = StringUtils.getCharLength(text);
        // Rejects empty text and anything over the limit, e.g. a count of 1001 shows the limit
        // toast and nothing is sent.
        if (num == 0 || num > 1000) {
            ToastUtil.showToast(this.getResources().getString(R.string.feedback_num_limit));
            return;
        }

        // A new dialog is created for each send; whichever callback arrives dismisses it.
        progressDialog = new LoadingDialog(mActivity);
        progressDialog.show();

        FeedbackNetService.sendFeedback(mActivity, text, AppInfoUtils.getVersionName(mActivity), this);

    }

    private void initData() {
        mTvTitle.setText(getString(R.string.feedback));
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText(getString(R.string.send_ok));
    }

    @Override
    public void onFeedbackSuccess() {
        // On success the screen closes, so the typed text is discarded.
        progressDialog.dismiss();
        ToastUtil.showToast(getString(R.string.feedback_success));
        finish();
    }

    @Override
    public void onFeedbackFail(int errorCode, String errorMsg) {
        // On failure the fragment stays open with the text intact, so the user can send again.
        progressDialog.dismiss();
        ToastUtil.showToast(getString(R.string.feedback_fail));
    }

    @Override
    protected boolean onBackPressed() {
        // Closes the screen directly rather than leaving back handling to the base class.
        finish();
        return false;
    }
}

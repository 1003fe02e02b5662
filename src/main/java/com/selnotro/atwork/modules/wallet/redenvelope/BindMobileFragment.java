/*
 * Lets the user bind a phone number to the wallet, or change it, by entering the number and an SMS
 * secure code requested through WalletApi. The mode read from the arguments picks the flow. In
 * INIT mode, Done verifies the code and passes the returned number to
 * WalletForcedSetPayPasswordActivity. In MODIFY mode, Done first asks for the pay password in a
 * PasswordInputDialog and then submits the bind request. Text watchers keep the Done and send-code
 * buttons enabled only while their inputs are non-empty, and after a code is sent a one-thread
 * scheduler drives a 60-second resend countdown whose ticks are posted back to the main thread.
 */
package com.selnotro.atwork.modules.wallet.redenvelope;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.wallet.requestJson.BindMobileRequest;
import com.selnotro.atwork.api.sdk.wallet.responseJson.VerifyWalletMobileSecureCodeResponseJson;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.editText.InputInfoEditText;
import com.selnotro.atwork.infrastructure.model.wallet.WalletUser;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.article.ChatInteractionManager;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.service.WalletApi;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ViewUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BindMobileFragment extends BaseFragment {

    /**
     * Flow selector read in initData and compared against WalletBindMobileActivity.Mode.INIT and
     * MODIFY; if it matches neither, the title is left unset and Done does nothing.
     */
    private int mode;
    /**
     * Seconds left before a code can be resent; set by startCountdown and decremented only on the
     * main thread in updateCountdown.
     */
    private int countdownSeconds;
    /**
     * Handle of the repeating tick task; non-null exactly from startCountdown until the count
     * reaches zero, which is what isCountingDown reports.
     */
    private ScheduledFuture countdownFuture;
    /**
     * Single worker thread that only fires the timer; it never touches views itself and is shut
     * down in onDestroy.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private ImageView backButton;
    private TextView mTvTitle;
    private TextView doneButton;
    private TextView originalMobileLabel;
    private TextView originalMobile;
    private InputInfoEditText mobileInput;
    private EditText secureCodeInput;
    private TextView sendSecureCodeButton;
    private View secureCodeBottomLine;

    /**
     * One loading dialog built from the hosting activity and reused for every request in this
     * screen.
     */
    private LoadingDialog progressDialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_mobile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached before initData sets mode, so the Done handler reads mode on each
        // click rather than when it is registered.
        registerListener();
        initData();
        updateViews();
    }

    @Override
    protected void initViews(View v) {
        backButton = (ImageView) v.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) v.findViewById(R.id.title_bar_common_title);
        doneButton = (TextView) v.findViewById(R.id.title_bar_common_right_text);
        originalMobileLabel = (TextView) v.findViewById(R.id.tv_mobile_original_label);
        originalMobile = (TextView) v.findViewById(R.id.tv_mobile_original);
        mobileInput = (InputInfoEditText) v.findViewById(R.id.et_input_mobile);
        secureCodeInput = (EditText) v.findViewById(R.id.et_input_secure_code);
        sendSecureCodeButton = (TextView) v.findViewById(R.id.tv_send_secure_code);
        secureCodeBottomLine = v.findViewById(R.id.v_bottom_line_secure_code);
        progressDialog = new LoadingDialog(getActivity());
    }

    private void registerListener() {
        backButton.setOnClickListener((v) ->  {
            onBackPressed();
        });
        mobileInput.setInputTextWatcher(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The number feeds both buttons: Done needs a number and a code, while the send
                // button needs only a number.
                updateDoneButtonState();
                updateSendCodeButtonState();
            }
        });
        secureCodeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDoneButtonState();
            }
        });
        secureCodeInput.setOnFocusChangeListener((v, hasFocus) -> onSecureCodeFocusChanged(v, hasFocus));
        sendSecureCodeButton.setOnClickListener(v -> onSendSecureCodeClicked(v));
        doneButton.setOnClickListener((v) ->  {
            // INIT binds a first number, so only the code is verified here and the pay password is
            // set on the next screen.
            if (WalletBindMobileActivity.Mode.INIT == mode) {
                verifySecureCode();
            } else if (WalletBindMobileActivity.Mode.MODIFY == mode) {
                // MODIFY goes through bindMobile, which needs the current pay password, so the
                // password dialog comes first and its listener starts the request.
                PasswordInputDialog dialog = new PasswordInputDialog();
                dialog.setData(PasswordInputDialog.ActionType.ACTION_CHANGE_MOBILE, "", "");
                dialog.setOnPasswordInputDoneListener(password -> onPayPasswordInputDone(dialog, password));
                dialog.show(getChildFragmentManager(), "inputPayPassword");
            }
        });
    }

    private void onSecureCodeFocusChanged(View view, boolean hasFocus) {
        // The underline beneath the code field is shown only while that field has focus.
        ViewUtils.setVisible(secureCodeBottomLine, hasFocus);
    }


    private void onSendSecureCodeClicked(View v) {
        // Taps during a countdown are ignored here; the mobile-number watcher can re-enable the
        // button, so this check is what stops a second send.
        if (isCountingDown()) {
            return;
        }
        String mobile = mobileInput.getText();
        // The number format is checked locally before any network call; an invalid number only
        // shows a toast.
        if (!ChatInteractionManager.getDefaultInstance().isValidMobile(mobile)) {
            toast(R.string.input_mobile_format_warn);
            return;
        }
        progressDialog.show();
        WalletApi.sendSecureCode(mobile, new ApiCallback() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                toast(R.string.secure_code_sent_successfully);
                // The countdown starts only after the server confirms the send; on failure the
                // button stays usable for another try.
                startCountdown();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
                progressDialog.dismiss();
            }
        });
    }

    private void onPayPasswordInputDone(PasswordInputDialog dialog, String payPassword) {
        dialog.dismiss();
        bindMobile(payPassword);
    }

    private void bindMobile(String payPassword) {
        progressDialog.show();
        // Number and code are read from the inputs at submit time, so whatever the fields hold
        // when the password is entered is what gets sent.
        BindMobileRequest request = BindMobileRequest.newInstance()
                .setMobile(mobileInput.getText())
                .setSecureCode(secureCodeInput.getText().toString());
        WalletApi.bindMobile(payPassword, request, new ApiCallback() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                toast(R.string.change_mobile_successfully);
                // Only success closes the screen; on failure the inputs stay as they are so the
                // user can retry after the error is handled.
                finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.WalletSetInfo, errorCode, errorMsg);
                progressDialog.dismiss();
            }
        });
    }

    private void verifySecureCode() {
        progressDialog.show();
        WalletApi.verifySecureCode(
                BindMobileRequest.newInstance()
                        .setMobile(mobileInput.getText())
                        .setSecureCode(secureCodeInput.getText().toString()),
                new ApiCallback2<VerifyWalletMobileSecureCodeResponseJson>() {
                    @Override
                    public void onSuccess(VerifyWalletMobileSecureCodeResponseJson responseJson) {
                        // The response can arrive after the fragment was detached; returning early
                        // keeps getActivity and startActivity from running without a host.
                        if (!isAdded()) {
                            return;
                        }
                        progressDialog.dismiss();
                        // The pay-password screen gets the number echoed back in the response
                        // rather than the text field's content, and this screen then finishes.
                        Intent intent = WalletForcedSetPayPasswordActivity.getStartIntent(BindMobileFragment.this.getActivity(),
                                WalletForcedSetPayPasswordActivity.Mode.INIT,
                                responseJson.result.mobile);
                        startActivity(intent);
                        finish();
                    }
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ErrorHandleUtil.handleError(ErrorHandleUtil.Module.WalletSetInfo, errorCode, errorMsg);
                        progressDialog.dismiss();
                    }
                });
    }

    // Blocks resending for 60 seconds, ticking once per second
    private void startCountdown() {
        // Worked example: 60 ticks one second apart take the label from 59s down to 0s, so the
        // button re-enables 60 seconds after the code was sent.
        countdownSeconds = 60;
        sendSecureCodeButton.setText(countdownSeconds + "s");
        sendSecureCodeButton.setAlpha(0.5F);
        sendSecureCodeButton.setEnabled(false);
        // First tick after 1000 ms, then every 1000 ms; the task runs on the scheduler thread, so
        // it must not update views directly.
        countdownFuture = scheduler.scheduleAtFixedRate(() -> scheduleCountdownTick(), 1000, 1000, TimeUnit.MILLISECONDS);
    }


    private void scheduleCountdownTick() {
        // View.post moves each tick onto the main thread, where updateCountdown changes both the
        // counter and the button.
        sendSecureCodeButton.post(() -> updateCountdown());
    }

    private void updateCountdown() {
        countdownSeconds--;
        sendSecureCodeButton.setText(countdownSeconds + "s");
        // At zero the 0s text is replaced by the resend label, the button is restored, and the
        // future is cancelled and cleared so isCountingDown turns false.
        if (countdownSeconds == 0) {
            sendSecureCodeButton.setText(R.string.re_send_secure_code);
            sendSecureCodeButton.setAlpha(1F);
            sendSecureCodeButton.setEnabled(true);
            countdownFuture.cancel(true);
            countdownFuture = null;
        }
    }

    private boolean isCountingDown() {
        // Not set at all when sending fails, so a failed send never locks the button.
        return countdownFuture != null;
    }

    private void initData() {
        Bundle args = getArguments();
        if (null != args) {
            // A missing key falls back to INIT; with no arguments at all, mode keeps its field
            // default.
            mode = args.getInt(WalletBindMobileActivity.EXTRA_MODE, WalletBindMobileActivity.Mode.INIT);
        }
    }

    private void updateViews() {
        if (WalletBindMobileActivity.Mode.INIT == mode) {
            mTvTitle.setText(R.string.bind_mobile);
            originalMobileLabel.setVisibility(View.GONE);
            originalMobile.setVisibility(View.GONE);
        } else if (WalletBindMobileActivity.Mode.MODIFY == mode) {
            mTvTitle.setText(R.string.change_mobile);
            // The current number comes from the stored wallet user; if none is stored, the label
            // and field are still shown with the layout's own text.
            WalletUser user = AgreementSettings.getInstance().loadWalletUser(getActivity());
            if (user != null) {
                originalMobile.setText(user.mobile);
            }
            originalMobileLabel.setVisibility(View.VISIBLE);
            originalMobile.setVisibility(View.VISIBLE);
        }
        doneButton.setText(R.string.done);
        doneButton.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext,R.color.common_blue_bg));
        // Done starts dimmed and disabled until the watchers see both a number and a code.
        doneButton.setAlpha(0.5F);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setEnabled(false);
        mobileInput.setHint(R.string.please_input_mobile);
        mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    private void updateDoneButtonState() {
        // Only emptiness is checked here; the number's format is checked locally only before
        // sending a code, and the code itself is judged by the server.
        if (!StringUtils.isEmpty(mobileInput.getText()) && !StringUtils.isEmpty(secureCodeInput.getText().toString())) {
            doneButton.setAlpha(1F);
            doneButton.setEnabled(true);
        } else {
            doneButton.setAlpha(0.5F);
            doneButton.setEnabled(false);
        }
    }

    private void updateSendCodeButtonState() {
        if (!StringUtils.isEmpty(mobileInput.getText())) {
            sendSecureCodeButton.setAlpha(1F);
            sendSecureCodeButton.setEnabled(true);
        } else {
            sendSecureCodeButton.setAlpha(0.5F);
            sendSecureCodeButton.setEnabled(false);
        }
    }


    private boolean hasUnsavedInput() {
        // Either field being non-empty counts as unsaved and makes Back ask first; with both
        // fields empty the screen closes at once.
        if (!StringUtils.isEmpty(mobileInput.getText().toString())) {
            return true;
        }
        if (!StringUtils.isEmpty(secureCodeInput.getText().toString())) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onBackPressed() {
        // Confirming in the dialog calls onExitConfirmed, which finishes the screen.
        if (hasUnsavedInput()) {
            new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                    .setContent(R.string.ask_sure_to_back)
                    .setOnConfirmListener(listener -> onExitConfirmed(listener))
                    .show();
        } else {
            finish();
        }
        return false;
    }

    private void onExitConfirmed(AlertDialogListener listener) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow stops the scheduler, so no further ticks are scheduled once the fragment is
        // destroyed.
        scheduler.shutdownNow();
    }

}

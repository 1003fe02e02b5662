/*
 * Sets the wallet's six-digit pay password, either for the first time or as a reset of a forgotten
 * one after the phone is verified with an SMS secure code. The mode from the arguments decides
 * which. INIT hides the mobile and code fields and sends the password with the number passed in
 * the arguments. FIND_PASSWORD shows those fields, pre-fills a stored number when there is one,
 * and sends the new password with the typed number and code. Watchers on every input recompute
 * whether Done is enabled, and Done checks that both password entries match and are six characters
 * long before calling WalletApi; sending a code starts a 60-second resend countdown on a
 * one-thread scheduler whose ticks are posted to the main thread.
 */
package com.selnotro.atwork.modules.wallet.redenvelope;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.wallet.requestJson.BindMobileRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.SetPayPasswordRequest;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.editText.InputInfoEditText;
import com.selnotro.atwork.infrastructure.model.wallet.WalletUser;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.article.ChatInteractionManager;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.service.WalletApi;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ViewUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SetPayPasswordFragment extends BaseFragment {

    /**
     * Compared against WalletForcedSetPayPasswordActivity.Mode.INIT and FIND_PASSWORD; any other
     * value makes Done do nothing once its checks pass.
     */
    private int mode;
    /**
     * Number taken from the arguments and used only by setPayPassword in INIT mode; the
     * code-sending path reads the input field instead.
     */
    private String mobile;
    private int countdownSeconds;
    /**
     * Non-null exactly while a resend countdown is running.
     */
    private ScheduledFuture countdownFuture;
    /**
     * One worker thread that only fires timer ticks; shut down in onDestroy.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private ImageView backButton;
    private TextView mTvTitle;
    private TextView doneButton;
    private InputInfoEditText passwordInput;
    private InputInfoEditText passwordAgainInput;
    private InputInfoEditText mobileInput;
    private RelativeLayout secureCodeLayout;
    private EditText secureCodeInput;
    private TextView sendSecureCodeButton;
    private View secureCodeBottomLine;

    private LoadingDialog progressDialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forced_set_pay_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerListener();
        // initData must run before updateViews, which branches on mode and ends by computing
        // Done's initial state.
        initData();
        updateViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running countdown, then shutdownNow stops the executor so no further ticks
        // are scheduled.
        if (countdownFuture != null) {
            countdownFuture.cancel(true);
        }
        scheduler.shutdownNow();
    }

    @Override
    protected void initViews(View v) {
        backButton = (ImageView) v.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) v.findViewById(R.id.title_bar_common_title);
        doneButton = (TextView) v.findViewById(R.id.title_bar_common_right_text);
        passwordInput = (InputInfoEditText) v.findViewById(R.id.et_input_password);
        passwordAgainInput = (InputInfoEditText) v.findViewById(R.id.et_input_password_again);
        mobileInput = (InputInfoEditText) v.findViewById(R.id.et_input_mobile);
        secureCodeLayout = (RelativeLayout) v.findViewById(R.id.rl_input_secure_code);
        secureCodeInput = (EditText) v.findViewById(R.id.et_input_secure_code);
        secureCodeBottomLine = v.findViewById(R.id.v_line_bottom_secure_code);
        sendSecureCodeButton = (TextView) v.findViewById(R.id.tv_send_secure_code);
        progressDialog = new LoadingDialog(getActivity());
    }

    private void registerListener() {
        backButton.setOnClickListener((v) ->  {
            onBackPressed();
        });
        doneButton.setOnClickListener(v -> onDoneClicked(v));
        // Each password watcher recomputes Done's state on every edit; the empty before and after
        // callbacks are there only because TextWatcher requires them.
        passwordInput.setInputTextWatcher(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDoneButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordAgainInput.setInputTextWatcher(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDoneButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mobileInput.setInputTextWatcher(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDoneButtonState();
                // The number also governs the send-code button, which needs only a non-empty
                // number.
                updateSendCodeButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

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
    }

    private void onDoneClicked(View view) {
        // Entries are compared ignoring case, and then only the second entry's length is checked,
        // which covers both once they match. Example: 123456 and 123456 pass, 12345 and 12345 fail
        // the six-digit check, and 123456 and 123457 fail the match.
        if (!passwordInput.getText().equalsIgnoreCase(passwordAgainInput.getText())) {
            toast(R.string.new_pwd_input_different);
            return;
        }
        if (6 != passwordAgainInput.getText().length()) {
            toast(R.string.please_set_6_digit_password_tip);
            return;
        }
        // After validation the mode picks the request: a first-time set, or a reset backed by the
        // SMS code.
        if (WalletForcedSetPayPasswordActivity.Mode.INIT == mode) {
            setPayPassword();
        } else if (WalletForcedSetPayPasswordActivity.Mode.FIND_PASSWORD == mode) {
            resetPayPassword();
        }
    }

    private void onSecureCodeFocusChanged(View view, boolean hasFocus) {
        ViewUtils.setVisible(secureCodeBottomLine, hasFocus);
    }


    private void onSendSecureCodeClicked(View v) {
        // Taps during a countdown are ignored; the mobile watcher can re-enable the button, so
        // this check is what blocks a second send.
        if (isCountingDown()) {
            return;
        }
        // This local shadows the mobile field, so the code goes to the typed number, not the one
        // from the arguments.
        String mobile = mobileInput.getText();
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
                // The countdown begins only after a confirmed send; a failed send leaves the
                // button free for a retry.
                startCountdown();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
                progressDialog.dismiss();
            }
        });
    }

    private boolean isCountingDown() {
        // True from startCountdown until updateCountdown reaches zero and clears the future.
        return countdownFuture != null;
    }

    // Blocks resending for 60 seconds, ticking once per second
    private void startCountdown() {
        // Worked example: 60 one-second ticks run the label from 59s to 0s, so resending unlocks
        // 60 seconds after a successful send.
        countdownSeconds = 60;
        sendSecureCodeButton.setText(countdownSeconds + "s");
        sendSecureCodeButton.setAlpha(0.5F);
        sendSecureCodeButton.setEnabled(false);
        // Ticks run on the scheduler thread, first after 1000 ms and then every 1000 ms.
        countdownFuture = scheduler.scheduleAtFixedRate(() -> scheduleCountdownTick(), 1000, 1000, TimeUnit.MILLISECONDS);
    }


    private void scheduleCountdownTick() {
        // post hands each tick to the main thread, where the counter and the button are updated.
        sendSecureCodeButton.post(() -> updateCountdown());
    }

    private void updateCountdown() {
        countdownSeconds--;
        sendSecureCodeButton.setText(countdownSeconds + "s");
        // At zero the label changes to resend, the button is restored, and the future is cancelled
        // and nulled so isCountingDown returns false.
        if (countdownSeconds == 0) {
            sendSecureCodeButton.setText(R.string.re_send_secure_code);
            sendSecureCodeButton.setAlpha(1F);
            sendSecureCodeButton.setEnabled(true);
            countdownFuture.cancel(true);
            countdownFuture = null;
        }
    }

    private void setPayPassword() {
        progressDialog.show();
        // INIT needs no secure code: it sends the argument number with the second password entry,
        // which onDoneClicked has already matched against the first.
        SetPayPasswordRequest request = SetPayPasswordRequest.newInstance()
                .setMobile(mobile)
                .setPassword(passwordAgainInput.getText());
        WalletApi.setPayPassword(request, new ApiCallback() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                toast(R.string.setting_success);
                // The screen finishes only on success; on failure the entries stay in place for
                // another try after the error is handled.
                finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                progressDialog.dismiss();
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.WalletSetInfo, errorCode, errorMsg);
            }
        });
    }

    private void resetPayPassword() {
        progressDialog.show();
        // The reset request reuses BindMobileRequest to carry the typed number and code, and the
        // new password is passed alongside it.
        BindMobileRequest request = BindMobileRequest.newInstance()
                .setMobile(mobileInput.getText())
                .setSecureCode(secureCodeInput.getText().toString());
        WalletApi.resetPayPassword(passwordAgainInput.getText(), request, new ApiCallback() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                toast(R.string.setting_success);
                finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                progressDialog.dismiss();
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.WalletSetInfo, errorCode, errorMsg);
            }
        });
    }

    private void initData() {
        Bundle args = getArguments();
        if (null != args) {
            // A missing mode falls back to INIT, and mobile stays null if its argument is absent.
            mode = args.getInt(WalletForcedSetPayPasswordActivity.EXTRA_MODE, WalletForcedSetPayPasswordActivity.Mode.INIT);
            mobile = args.getString(WalletForcedSetPayPasswordActivity.EXTRA_MOBILE);
        }
    }

    private void updateViews() {
        if (WalletForcedSetPayPasswordActivity.Mode.INIT == mode) {
            mTvTitle.setText(R.string.set_pay_password);
            // INIT hides the mobile and code inputs, and updateDoneButtonState does not require
            // them in that mode.
            mobileInput.setVisibility(View.GONE);
            secureCodeLayout.setVisibility(View.GONE);
        } else if (WalletForcedSetPayPasswordActivity.Mode.FIND_PASSWORD == mode) {
            mTvTitle.setText(R.string.find_pay_password);
            WalletUser user = AgreementSettings.getInstance().loadWalletUser(getActivity());
            // With a stored number, the field is filled and locked, its clear icon is hidden, and
            // focus moves to the code; without one, the user types the number.
            if (user != null && !StringUtils.isEmpty(user.mobile)) {
                mobileInput.getEtInput().setText(user.mobile);
                mobileInput.getEtInput().setEnabled(false);
                mobileInput.getIvCancel().setVisibility(View.GONE);
                secureCodeInput.requestFocus();
            }
            mobileInput.setVisibility(View.VISIBLE);
            secureCodeLayout.setVisibility(View.VISIBLE);
        }
        doneButton.setText(R.string.done);
        doneButton.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext,R.color.common_blue_bg));
        doneButton.setVisibility(View.VISIBLE);
        // Both entries use a numeric password input type, in line with the six-digit rule enforced
        // in onDoneClicked.
        passwordInput.setPasswordInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passwordAgainInput.setPasswordInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // Computes Done's initial state from the inputs as they stand after any prefill above.
        updateDoneButtonState();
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

    private void updateDoneButtonState() {
        // Checks run in order: both password entries, then in FIND_PASSWORD also the number and
        // the code; the first empty one dims and disables Done.
        if (StringUtils.isEmpty(passwordInput.getText())) {
            doneButton.setAlpha(0.5F);
            doneButton.setEnabled(false);
            return;
        }
        if (StringUtils.isEmpty(passwordAgainInput.getText())) {
            doneButton.setAlpha(0.5F);
            doneButton.setEnabled(false);
            return;
        }
        if (WalletForcedSetPayPasswordActivity.Mode.FIND_PASSWORD == mode) {
            if (StringUtils.isEmpty(mobileInput.getText())) {
                doneButton.setAlpha(0.5F);
                doneButton.setEnabled(false);
                return;
            }
            if (StringUtils.isEmpty(secureCodeInput.getText().toString())) {
                doneButton.setAlpha(0.5F);
                doneButton.setEnabled(false);
                return;
            }
        }
        // Reached only when every input the current mode requires is non-empty.
        doneButton.setAlpha(1F);
        doneButton.setEnabled(true);
    }

    private boolean hasUnsavedInput() {
        // The mobile input is not checked, so a pre-filled or typed number on its own does not
        // trigger the confirmation.
        if (!StringUtils.isEmpty(secureCodeInput.getText().toString())) {
            return true;
        }
        if (!StringUtils.isEmpty(passwordInput.getText())) {
            return true;
        }
        if (!StringUtils.isEmpty(passwordAgainInput.getText())) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onBackPressed() {
        // Any unsaved input makes Back ask first; confirming calls onExitConfirmed, which finishes
        // the screen.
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

}

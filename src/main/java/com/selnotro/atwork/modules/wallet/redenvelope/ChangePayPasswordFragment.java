/*
 * Lets the user change a wallet payment password by entering the current password and then the new
 * one twice. Three text watchers keep the save button enabled only while every field has text. A
 * save click runs local checks and then sends the original and repeated new password to WalletApi
 * while a loading dialog shows. Success shows a toast and closes the screen, and failure hands the
 * error code to ErrorHandleUtil. Back closes at once only when all three fields are empty;
 * otherwise a confirmation dialog must be accepted first.
 */
package com.selnotro.atwork.modules.wallet.redenvelope;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.wallet.model.WalletModifyPayPwdRequest;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.editText.InputInfoEditText;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.wallet.service.WalletApi;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ToastUtil;

public class ChangePayPasswordFragment extends BaseFragment {


    private ImageView backButton;
    private TextView mTvTitle;
    private TextView saveButton;
    private InputInfoEditText originalPasswordInput;
    private InputInfoEditText newPasswordInput;
    private InputInfoEditText newPasswordAgainInput;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_pay_password, container, false);
    }

    /**
     * registerListener and setupViews dereference the view fields assigned in findViews, so those
     * fields must already be set when this point is reached.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerListener();
        setupViews();

    }

    @Override
    protected void findViews(View rootView) {

        backButton = rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = rootView.findViewById(R.id.title_bar_common_title);
        saveButton = rootView.findViewById(R.id.title_bar_common_right_text);
        originalPasswordInput = rootView.findViewById(R.id.et_input_original_password);
        newPasswordInput = rootView.findViewById(R.id.et_input_password);
        newPasswordAgainInput = rootView.findViewById(R.id.et_input_password_again);
    }


    private void registerListener() {

        backButton.setOnClickListener(v -> onBackPressed());

        // Each of the three watchers reacts only in onTextChanged, re-running
        // updateSaveButtonState on every edit so the button follows the current texts.
        originalPasswordInput.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateSaveButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        newPasswordInput.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateSaveButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        newPasswordAgainInput.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateSaveButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        saveButton.setOnClickListener(this::onSaveClick);

    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast. The
     * match test ignores case while the comparison with the old password does not. So "abc12X" and
     * "ABC12x" pass as a match, and a new password that differs from the old one only in letter
     * case is accepted.
     */
    private void onSaveClick(View view) {

        if(!newPasswordInput.getText().equalsIgnoreCase(newPasswordAgainInput.getText())) {
            toast(R.string.new_pwd_input_different);
            return;
        }

        // Length is checked on the repeated field only. After the match check above, both new
        // fields have equal length, so 5 or 7 characters are rejected here.
        if(6 != newPasswordAgainInput.getText().length()) {
            toast(R.string.please_set_6_digit_password_tip);
            return;
        }

        if(newPasswordAgainInput.getText().equals(originalPasswordInput.getText())) {
            ToastUtil.showToast(getString(R.string.new_pwd_and_old_pwd_are_not_the_same));
            return;
        }

        submitModifyPassword();

    }

    private void setupViews() {
        mTvTitle.setText(R.string.modify_pay_password);
        saveButton.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.common_blue_bg));
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(getString(R.string.save));

        originalPasswordInput.setPasswordInputType(18, 16);
        newPasswordInput.setPasswordInputType(18, 16);
        newPasswordAgainInput.setPasswordInputType(18, 16);

        updateSaveButtonState();

    }


    /**
     * The loading dialog is shown before the request and dismissed in both callbacks, so either
     * outcome closes it. The repeated field is sent as the new password; after onSaveClick it
     * equals the first new field apart from letter case.
     */
    private void submitModifyPassword() {

        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();

        WalletModifyPayPwdRequest walletModifyPayPwdRequest = WalletModifyPayPwdRequest.newInstance()
                .setOriginalPassword(originalPasswordInput.getText())
                .setNewPassword(newPasswordAgainInput.getText());



        WalletApi.modifyPayPassword(walletModifyPayPwdRequest, new ApiCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                toast(R.string.modify_pay_pwd_successfully);
                finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.WalletModifyPwd, errorCode, errorMsg);
            }
        });

    }

    /**
     * Disables the button and dims it to half opacity as soon as any one field is empty. The
     * button is fully opaque and enabled only when all three fields hold text. setupViews calls
     * this once, so the button starts dimmed.
     */
    private void updateSaveButtonState() {
        if(StringUtils.isEmpty(originalPasswordInput.getText())) {
            saveButton.setAlpha(0.5f);
            saveButton.setEnabled(false);
        } else if(StringUtils.isEmpty(newPasswordInput.getText())) {
            saveButton.setAlpha(0.5f);
            saveButton.setEnabled(false);
        } else if(StringUtils.isEmpty(newPasswordAgainInput.getText())) {
            saveButton.setAlpha(0.5f);
            saveButton.setEnabled(false);
        } else {
            saveButton.setAlpha(1.0f);
            saveButton.setEnabled(true);
        }
    }

    /**
     * Always returns false. The screen is closed by finish(), either directly or from the dialog's
     * confirm listener, and declining the dialog leaves the entered text in place.
     */
    @Override
    protected boolean onBackPressed() {

        if(isAllInputEmpty()) {
            finish();
        } else {
            new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE).setContent(R.string.ask_giveup_modify_pwd).setOnConfirmListener(this::onGiveUp).show();
        }

        return false;
    }

    private void onGiveUp(AlertDialogListener dialogListener) {
        finish();
    }

    /**
     * True only when all three fields are empty; a single character in any field makes back ask
     * for confirmation.
     */
    private boolean isAllInputEmpty() {
        return StringUtils.isEmpty(originalPasswordInput.getText()) && StringUtils.isEmpty(newPasswordInput.getText()) && StringUtils.isEmpty(newPasswordAgainInput.getText());
    }
}

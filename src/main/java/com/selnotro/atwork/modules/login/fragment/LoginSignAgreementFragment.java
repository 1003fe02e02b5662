/*
 * Shows the user agreement in a WebView and records the user's acceptance. onViewCreated fills the
 * title bar and installs the WebView client, wires the listeners, marks the agreement as needing a
 * signature, then starts loading the page behind a loading dialog. The checkbox sets mShouldCheck,
 * which both colours the Next text and gates the sign request. A successful sign call stores the
 * signed state and finishes the screen. Backing out asks for confirmation and then logs the user
 * out to the account login screen.
 */
package com.selnotro.atwork.modules.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.agreement.AgreementApi;
import com.selnotro.atwork.api.sdk.agreement.AgreementUrlProvider;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.utils.ViewUtils;
import com.selnotro.atwork.modules.login.activity.LoginSignAgreementActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;

public class LoginSignAgreementFragment extends BaseFragment {

    private WebView mWvAgreementContent;

    private RelativeLayout mLlSignAgreement;

    private View mTitleBar;

    private ImageView mIvTitleBarBack;

    private TextView mTvTitle;

    private TextView mTvRightText;

    private TextView mTvTitleAg;

    private TextView mTvAgreementTip;

    private CheckBox mCbSelect;

    /**
     * Mirrors the checkbox state. It is only written by onAgreeCheckedChanged, and onNextClick
     * sends the sign request only while it is true.
     */
    private boolean mShouldCheck = false;

    /**
     * Created lazily in loadAgreementUrl, which onViewCreated calls. It therefore exists before
     * onPageFinished or a Next click can dismiss or show it.
     */
    private LoadingDialog mLdAgree;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_sign_agreement, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        initViewData();
        registerListener();
        // 打开协议页面时, 设置尚未签署
        AgreementSettings.getInstance().setNeedSignAgreement(getActivity(), true);

        LoginSignAgreementActivity.onAgreementPageShown();

        // Loading runs last, after initViewData has installed the WebViewClient, so onPageFinished
        // is in place to reveal the content and dismiss the dialog.
        loadAgreementUrl();


    }


    @Override
    protected void initViews(View view) {
        mTitleBar = view.findViewById(R.id.layout_title_bar);
        mIvTitleBarBack = (ImageView) view.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        mTvRightText = (TextView) view.findViewById(R.id.title_bar_common_right_text);

        mTvTitleAg = (TextView) view.findViewById(R.id.tv_agreement_title);
        mWvAgreementContent = (WebView) view.findViewById(R.id.wv_agreement_content);

        mCbSelect = (CheckBox) view.findViewById(R.id.cb_select);
        mLlSignAgreement = (RelativeLayout) view.findViewById(R.id.rl_sign_agreement);
        mTvAgreementTip = (TextView) view.findViewById(R.id.tv_agreement_tip);



    }


    /**
     * Uses the view fields that initViews assigns, so it must not run before them. The Next text
     * starts grey because mShouldCheck starts false.
     */
    private void initViewData() {
        mTvTitle.setText(R.string.user_agreement);
        mTvRightText.setText(R.string.next_step);

        mTvRightText.setVisibility(View.VISIBLE);

        ViewUtils.setElevation(mLlSignAgreement, DensityUtil.dip2px(getActivity(), 16));

        updateNextButtonColor();

        initWebView();
    }

    private void initWebView() {
        // Both shouldOverrideUrlLoading overloads return true, which stops links inside the
        // agreement from navigating the WebView. The page stays on the agreement URL, and only the
        // initial loadUrl is loaded.
        mWvAgreementContent.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                // The title bar first shows the user_agreement string and is replaced here with
                // the loaded page's own title.
                mTvTitle.setText(webView.getTitle());

                // The content and the sign bar stay hidden until the page has finished, so the
                // user cannot accept an agreement that is not yet displayed.
                mWvAgreementContent.setVisibility(View.VISIBLE);
                mLlSignAgreement.setVisibility(View.VISIBLE);

                mLdAgree.dismiss();
            }
        });
    }


    private void registerListener() {
        mCbSelect.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreeCheckedChanged(buttonView, isChecked));
        mIvTitleBarBack.setOnClickListener(v -> onBackClick(v));
        mTvRightText.setOnClickListener(this::onNextClick);
        mLlSignAgreement.setOnClickListener(this::onSignLayoutClick);
        mTvAgreementTip.setOnClickListener(v -> toggleCheckBox());
    }


    private void onAgreeCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mShouldCheck = isChecked;
        updateNextButtonColor();
    }


    private void onBackClick(View view) {
        onBackPressed();
    }


    /**
     * While unchecked, a click does nothing: no request is sent and no message is shown.
     */
    private void onNextClick(View view) {
        if (mShouldCheck) {
            mLdAgree.show();
            AgreementApi.signAgreement(getActivity(), new ApiCallback() {
                @Override
                public void onSuccess() {
                    // 成功
                    AgreementSettings.getInstance().setAgreementSigned(AtworkApplication.baseContext, true);
                    // The signed flag is set and the need-sign flag is cleared through the
                    // application context, not the fragment's activity. The screen closes only on
                    // success; on failure the error is handed to ErrorHandleUtil, and the user
                    // stays here and can retry.
                    AgreementSettings.getInstance().setNeedSignAgreement(AtworkApplication.baseContext, false);


                    mLdAgree.dismiss();
                    finish();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // 失败
                    ErrorHandleUtil.handleError(errorCode, errorMsg);
                    mLdAgree.dismiss();

                }
            });



        }
    }


    private void onSignLayoutClick(View view) {
        toggleCheckBox();
    }


    /**
     * Flipping the checkbox fires its change listener. Taps on the sign bar and the tip text
     * therefore update mShouldCheck and the button colour the same way a direct tap on the
     * checkbox does.
     */
    private void toggleCheckBox() {
        mCbSelect.setChecked(!mCbSelect.isChecked());
    }

    private void updateNextButtonColor() {
        if (mShouldCheck) {
            mTvRightText.setTextColor(getResources().getColor(R.color.common_item_black));
        } else {
            mTvRightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
        }
    }


    private void loadAgreementUrl() {
        if (null == mLdAgree) {
            mLdAgree = new LoadingDialog(getActivity());
        }

        mLdAgree.show();

        String url = AgreementUrlProvider.getAgreementUrl(getActivity());
        mWvAgreementContent.loadUrl(url);
    }


    @Override
    public boolean onBackPressed() {
        // Back does not leave the screen directly. It only shows a confirmation dialog, and logout
        // runs solely when the user confirms.
        new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                .setContent(R.string.ask_sure_to_log_out)
                .setOnConfirmListener(dialog -> onLogoutConfirmed(dialog))
                .show();

        return false;
    }

    private void onLogoutConfirmed(AlertDialogListener dialog) {
        logout();
    }

    /**
     * The need-sign flag is cleared before the application data is wiped. The account login screen
     * is then started and this activity finished, so back cannot return to the agreement.
     */
    private void logout() {
        AgreementSettings.getInstance().setNeedSignAgreement(getActivity(), false);
        AtworkApplication.clearData();
        mActivity.startActivity(LoginWithAccountActivity.newIntent(mActivity));
        mActivity.finish();
    }

}

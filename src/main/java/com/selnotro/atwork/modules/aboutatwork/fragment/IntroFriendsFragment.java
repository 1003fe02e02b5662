/*
 * Shows the invite-friends page: a titled screen with a back button and a QR code image. Views are
 * bound in initViews and then wired in onViewCreated. Once the activity exists, the QR code URL
 * comes from the cached domain settings if they have one; otherwise the settings are fetched
 * through DomainManager and the code is drawn on success. Back closes the host activity with a
 * slide-to-right animation.
 */
package com.selnotro.atwork.modules.aboutatwork.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.domain.callback.DomainSettingsCallback;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.manager.DomainManager;
import com.selnotro.atwork.qrcode.zxing.encode.ZxingQrCodeLoader;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;

public class IntroFriendsFragment extends BaseFragment {
    public static final String TAG = "d";

    private ImageView backButton;
    private TextView mTvTitle;
    private ImageView qrCodeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_friends, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // registerListener and the title call dereference views found in initViews, so those views
        // must be bound before this point.
        registerListener();

        mTvTitle.setText(R.string.intro_friends);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DomainSettings domainSetting = BaseApplication.getDomainSetting();

        // Cached settings are used only when they exist and carry a non-empty URL; a null setting
        // or an empty URL falls through to a network load.
        if(null != domainSetting && !TextUtils.isEmpty(domainSetting.getQrCodeUrl())) {
            ZxingQrCodeLoader zxingQrCodeLoader = new ZxingQrCodeLoader(mActivity);
            // Renders the URL as a 300 by 300 QR code into the image view.
            zxingQrCodeLoader.showQrCode(domainSetting.getQrCodeUrl(), qrCodeView, 300, 300);
        } else {
            loadQrCode();
        }



    }

    private void loadQrCode() {
        DomainManager.getInstance().loadDomainSettings(AtworkApplication.baseContext, true, new DomainSettingsCallback() {
            @Override
            public void onSuccess(DomainSettings domainSettings) {
                // An empty URL in the fetched settings leaves the image blank, and no error is
                // shown.
                if(!TextUtils.isEmpty(domainSettings.getQrCodeUrl())) {
                    ZxingQrCodeLoader zxingQrCodeLoader = new ZxingQrCodeLoader(mActivity);
                    zxingQrCodeLoader.showQrCode(domainSettings.getQrCodeUrl(), qrCodeView, 300, 300);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    protected void initViews(View rootView) {

        qrCodeView = rootView.findViewById(R.id.iv_qrcode);
        mTvTitle = rootView.findViewById(R.id.title_bar_common_title);
        backButton = rootView.findViewById(R.id.title_bar_common_back);

    }

    private void registerListener() {
        backButton.setOnClickListener(v -> onBackPressed());
    }


    @Override
    protected boolean onBackPressed() {

        // Ends the whole activity rather than popping the fragment, then replaces the default exit
        // animation.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        return false;
    }
}

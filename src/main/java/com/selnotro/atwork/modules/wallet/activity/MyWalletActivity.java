package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.modules.wallet.service.WalletApi;
import com.selnotro.atwork.modules.wallet.util.WalletHelper;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.utils.ErrorHandleUtil;

/**
 * The login user's wallet: its balance, as kept and then as the server gives it, and the entries
 * to change the pay password and to bind the mobile (or change it once bound).
 */
public class MyWalletActivity extends AtworkBaseActivity {

    private TextView mTvBalance;
    private TextView mTvMobile;
    private WalletInfo mWalletInfo;

    public static Intent getIntent(Context context) {
        return new Intent(context, MyWalletActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.wallet);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        mTvBalance = findViewById(R.id.tv_balance);
        findViewById(R.id.tv_modify_pay_password).setOnClickListener(v -> startActivity(WalletModifyPayPasswordActivity.getStartIntent(this)));
        mTvMobile = findViewById(R.id.tv_change_mobile);
        mTvMobile.setOnClickListener(v -> startActivity(WalletBindMobileActivity.getStartIntent(this, isBound() ? WalletBindMobileActivity.Mode.MODIFY : WalletBindMobileActivity.Mode.INIT)));
        showBalance(AgreementSettings.getInstance().readWalletInfo(this));
    }

    /** Asks the server again each time the screen shows (a bind or a payment may have changed it). */
    @Override
    protected void onResume() {
        super.onResume();
        WalletApi.fetchWalletInfo(new ApiCallback2<WalletInfo>() {
            @Override
            public void onSuccess(WalletInfo info) {
                showBalance(info);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    private void showBalance(WalletInfo info) {
        mWalletInfo = info;
        mTvBalance.setText(getString(R.string.wallet_balance, WalletHelper.formatMoney(info.balance), WalletHelper.getMoneyUnit()));
        mTvMobile.setText(isBound() ? R.string.change_mobile : R.string.bind_mobile);
    }

    /**
     * A wallet without a mobile or a pay password is bound first (binding the mobile, then setting
     * the pay password).
     */
    private boolean isBound() {
        return null != mWalletInfo.mobile && mWalletInfo.payPasswordSet;
    }
}

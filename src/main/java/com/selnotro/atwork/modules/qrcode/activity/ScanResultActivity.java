/*
 * Shows the text of a scanned code; getIntent stores that text under the extra
 * "data_result_content".
 */
package com.selnotro.atwork.modules.qrcode.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.qrcode.scan.ScanResultFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The text of a scanned code the app can't open (ScanResultFragment).
 */
public class ScanResultActivity extends SingleFragmentActivity {

    /**
     * createFragment gives the fragment no arguments, so the scanned text is carried only in this
     * activity's intent extra.
     */
    public static Intent getIntent(Context context, String resultContent) {
        return new Intent(context, ScanResultActivity.class).putExtra("data_result_content", resultContent);
    }

    @Override
    protected Fragment createFragment() {
        return new ScanResultFragment();
    }
}

package com.selnotro.atwork.modules.qrcode.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.qrcode.scan.QrcodeScanFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Scanning a QR code or barcode with the camera or from the album (QrcodeScanFragment).
 */
public class QrcodeScanActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, QrcodeScanActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new QrcodeScanFragment();
    }
}

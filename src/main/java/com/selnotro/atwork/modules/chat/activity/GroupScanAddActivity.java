/*
 * Opens GroupScanAddFragment with the scanned code's info passed under "data_group_scan_info".
 */
package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.api.sdk.qrcode.responseModel.WorkplusQrCodeInfo;
import com.selnotro.atwork.modules.chat.fragment.GroupScanAddFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Joining the group a scanned QR code names (GroupScanAddFragment).
 */
public class GroupScanAddActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context, WorkplusQrCodeInfo info) {
        // The info travels as an intent extra, so WorkplusQrCodeInfo must be Parcelable or
        // Serializable for putExtra to accept it.
        return new Intent(context, GroupScanAddActivity.class).putExtra("data_group_scan_info", info);
    }

    @Override
    protected Fragment createFragment() {
        return new GroupScanAddFragment();
    }
}

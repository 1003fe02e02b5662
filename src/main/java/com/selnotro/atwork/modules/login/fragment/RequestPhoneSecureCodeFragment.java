/*
 * Inflates the phone secure code request layout and nothing more: no views are bound and no back
 * handling is done.
 */
package com.selnotro.atwork.modules.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.R;
import com.selnotro.atwork.support.BaseFragment;

public class RequestPhoneSecureCodeFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_request_phone_secure_code, container, false);
    }

    @Override
    protected void initViews(View v) {
    }

    /**
     * Returns false, whereas LoginFragment returns true, so this fragment does not claim the back
     * press.
     */
    @Override
    protected boolean onBackPressed() {
        return false;
    }


}

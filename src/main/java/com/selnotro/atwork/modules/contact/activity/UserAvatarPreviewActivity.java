/*
 * Builds the launch intent carrying an avatar id and hosts a fresh AvatarPreviewFragment.
 */
package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.contact.fragment.AvatarPreviewFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Host of AvatarPreviewFragment: a contact's avatar full screen.
 */
public class UserAvatarPreviewActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context, String avatarId) {
        // The key is a literal, so any code that reads the id must use exactly this string.
        return new Intent(context, UserAvatarPreviewActivity.class).putExtra("BUNDLE_AVATAR_ID", avatarId);
    }

    @Override
    protected Fragment createFragment() {
        return new AvatarPreviewFragment();
    }
}

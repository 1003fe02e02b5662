package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.contact.fragment.PersonalInfoFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Host of PersonalInfoFragment: a contact's profile.
 */
public class PersonalInfoActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context, User user) {
        return new Intent(context, PersonalInfoActivity.class).putExtra("DATA_USER", (Parcelable) user);
    }

    /** A person who has no account yet (known by name and phone): the profile offers an SMS invitation. */
    public static Intent createIntentForUnregistered(Context context, User user) {
        return createIntent(context, user).putExtra("USER_REGISTERED", false);
    }

    @Override
    protected Fragment createFragment() {
        return new PersonalInfoFragment();
    }
}

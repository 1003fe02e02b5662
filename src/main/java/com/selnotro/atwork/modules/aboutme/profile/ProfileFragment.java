/*
 * Builds the me tab: a name view showing the login user's display name, which opens the account
 * screen when tapped, above a list of function rows supplied by AboutMeAdapter. initViews uses the
 * view fields that findViews sets, so findViews must run first. Each resume asks the adapter to
 * refresh its rows, and destroying the view unregisters the adapter's VPN listeners. A row click
 * is routed by the row's item type to its screen, and builder rows that carry their own intent are
 * the fallback.
 */
package com.selnotro.atwork.modules.aboutme.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.aboutatwork.activity.AboutActivity;
import com.selnotro.atwork.modules.aboutme.adapter.AboutMeAdapter;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.aboutme.model.MeFunctionBuilder;
import com.selnotro.atwork.modules.aboutme.model.MeFunctionData;
import com.selnotro.atwork.modules.dropbox.activity.UserDropboxActivity;
import com.selnotro.atwork.modules.setting.activity.EmailSettingActivity;
import com.selnotro.atwork.modules.setting.activity.SettingActivity;
import com.selnotro.atwork.modules.wallet.activity.MyWalletActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.K9MailHelper;

/**
 * The me tab: the login user's name (it opens the user's account) over the function list
 * (AboutMeAdapter). A row opens its screen; the VPN row's switch is the adapter's.
 */
public class ProfileFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private TextView mNameView;
    private ListView mFunctionList;
    /**
     * Created in initViews and used by onResume, onDestroyView and onItemClick, so those rely on
     * initViews having run; getAboutMeAdapter returns null before then.
     */
    private AboutMeAdapter mAboutMeAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    protected void findViews(View rootView) {
        mNameView = rootView.findViewById(R.id.me_name);
        mFunctionList = rootView.findViewById(R.id.me_function_list);
    }

    @Override
    protected void initViews(View rootView) {
        // The name is read once when the views are set up; onResume refreshes only the adapter's
        // rows, not this text.
        mNameView.setText(LoginUserInfo.getInstance().getLoginUserShowName(mActivity));
        mAboutMeAdapter = new AboutMeAdapter(mActivity);
        mFunctionList.setAdapter(mAboutMeAdapter);
        mFunctionList.setOnItemClickListener(this);
        mNameView.setOnClickListener(v -> startActivity(MyAccountActivity.getIntent(mActivity)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the rows each time the tab comes back to the foreground, such as after
        // returning from a screen a row opened.
        mAboutMeAdapter.refreshItems();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listeners go with the view; a later view gets a new adapter from initViews, which
        // has its own listeners.
        mAboutMeAdapter.unregisterVpnListeners();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MeFunctionData item = mAboutMeAdapter.getFunctionItem(position);
        // Types are compared by reference in a fixed order and the first match wins, so a new type
        // needs its own branch before the builder fallback.
        if (ListItemType.SETTING == item.itemType) {
            startActivity(SettingActivity.createIntent(mActivity));
        } else if (ListItemType.MAIL == item.itemType) {
            K9MailHelper.openEmail(mActivity, true);
        } else if (ListItemType.MAIL_SETTING == item.itemType) {
            startActivity(EmailSettingActivity.createIntent(mActivity));
        } else if (ListItemType.WALLET == item.itemType) {
            startActivity(MyWalletActivity.getIntent(mActivity));
        } else if (ListItemType.DROPBOX == item.itemType) {
            startActivity(UserDropboxActivity.getIntent(mActivity));
        } else if (ListItemType.ABOUT == item.itemType) {
            startActivity(AboutActivity.getIntent(mActivity));
        } else if (item instanceof MeFunctionBuilder && null != ((MeFunctionBuilder) item).action) {
            startActivity(((MeFunctionBuilder) item).action);
        }
    }

    public AboutMeAdapter getAboutMeAdapter() {
        return mAboutMeAdapter;
    }
}

/*
 * Shows and edits the login user's account. onStart reloads the user through UserManager and the
 * user's employee records through EmployeeManager, so changes made in ModifyInfoActivity appear on
 * return. showUser rebuilds the rows of the user's own fields, and showEmployees puts a new
 * EmployeePagerAdapter on the pager while keeping the page index. The pager's height follows the
 * current page through measureCurrentPage. An uploaded avatar is saved with updateUserInfo, and
 * the user is then loaded again.
 */
package com.selnotro.atwork.modules.aboutme.profile;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.model.UserUpdateRequest;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.aboutme.adapter.EmployeePagerAdapter;
import com.selnotro.atwork.modules.aboutme.profile.employee.EmployeeFragment;
import com.selnotro.atwork.modules.common.fragment.AvatarPickFragment;
import com.selnotro.atwork.modules.contact.component.ContactInfoItemView;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ImageLoaderUtil;

import java.util.List;

/**
 * The login user's account: the avatar (picked, cropped and uploaded as AvatarPickFragment does),
 * the user's own fields, and one page per organization with the user's employee record there
 * (EmployeePagerAdapter). A field opens ModifyInfoActivity; the screen reloads when it shows again.
 */
public class MyAccountFragment extends AvatarPickFragment implements EmployeeFragment {

    private ImageView mAvatarView;
    private LinearLayout mInfoLayout;
    private TabLayout mTabLayout;
    private EmployeeViewPager mViewPager;

    /**
     * The last user fetched; set only by loadUser's success while the fragment is added.
     */
    private User mUser;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_account, container, false);
    }

    @Override
    protected void findViews(View rootView) {
        mAvatarView = rootView.findViewById(R.id.my_account_avatar);
        mInfoLayout = rootView.findViewById(R.id.my_account_info_layout);
        mTabLayout = rootView.findViewById(R.id.my_account_tab_layout);
        mViewPager = rootView.findViewById(R.id.my_account_view_pager);
    }

    @Override
    protected void initViews(View rootView) {
        ((TextView) rootView.findViewById(R.id.title_bar_common_title)).setText(R.string.my_account);
        rootView.findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        // The avatar upload that follows ends in onAvatarUploaded.
        mAvatarView.setOnClickListener(v -> showTextPopDialog());
        // The tabs follow the pager's adapter, so they are rebuilt each time showEmployees sets a
        // new one.
        mTabLayout.setupWithViewPager(mViewPager);
        // the pager is as tall as the page shown
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                measureCurrentPage();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both loads run on every onStart, not only the first, so the screen picks up edits made
        // elsewhere.
        loadUser();
        loadEmployees();
    }

    private void loadUser() {
        UserManager.getInstance().fetchLoginUser(mActivity, new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                // The local copy is updated even when the fragment is gone.
                UserManager.getInstance().updateLocalUser(user);
                // Callbacks can arrive after the fragment was removed; in that case the views and
                // getString are not touched.
                if (isAdded()) {
                    mUser = user;
                    showUser();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // On failure the rows already shown stay as they were.
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    private void loadEmployees() {
        EmployeeManager.getInstance().queryUserEmployees(mActivity, LoginUserInfo.getInstance().getLoginUserId(mActivity), new EmployeeManager.EmployeeListCallback() {
            @Override
            public void onLoaded(List<Organization> organizations, List<Employee> employees) {
                if (isAdded()) {
                    showEmployees(employees);
                }
            }

            @Override
            public void onLoadFailed() {
            }
        });
    }

    private void showUser() {
        ImageLoaderUtil.displayImage(mUser.mAvatar, mAvatarView, ImageLoaderUtil.getImageOptions(R.mipmap.default_photo, R.mipmap.default_photo));
        // Rows are rebuilt from scratch so that a reload does not add duplicates.
        mInfoLayout.removeAllViews();
        addUserRow(R.string.nickname, mUser.mName, mUser.mName);
        addUserRow(R.string.tel, mUser.mPhone, mUser.mPhone);
        addUserRow(R.string.email, mUser.mEmail, mUser.mEmail);
        // Case-insensitive: "MALE" shows the male label; any other value, null included, shows
        // blank but is still passed on raw for editing.
        String gender = "male".equalsIgnoreCase(mUser.mGender) ? getString(R.string.male) : "female".equalsIgnoreCase(mUser.mGender) ? getString(R.string.female) : "";
        addUserRow(R.string.sex, gender, mUser.mGender);
        // Zero means no birthday: it shows blank and is passed on as "", otherwise it is formatted
        // with the device's date pattern.
        String birthday = 0 == mUser.mBirthday ? "" : DateUtils.formatTime(mUser.mBirthday, DateUtils.getDatePattern(mActivity));
        addUserRow(R.string.birthday, birthday, 0 == mUser.mBirthday ? "" : String.valueOf(mUser.mBirthday));
    }

    /** A row of the user's own field; type is the field's label, as ModifyInfoActivity takes it. */
    private void addUserRow(int typeResId, String shown, String value) {
        // The label text itself is the type that ModifyInfoActivity takes.
        String type = getString(typeResId);
        DataSchema schema = new DataSchema();
        // A TEXT schema makes the row show its value as plain text.
        schema.type = Employee.InfoType.TEXT.toString();
        ContactInfoItemView row = new ContactInfoItemView(mActivity);
        row.setInfoData(schema, type, null == shown ? "" : shown);
        // A null value is passed on as "".
        row.setOnClickListener(v -> startActivity(ModifyInfoActivity.getIntent(mActivity, type, null == value ? "" : value)));
        mInfoLayout.addView(row);
    }

    private void showEmployees(List<Employee> employees) {
        EmployeePagerAdapter adapter = new EmployeePagerAdapter(this, mUser, employees);
        // Read before setAdapter so the user stays on the same page.
        int current = mViewPager.getCurrentItem();
        mViewPager.setAdapter(adapter);
        // Custom tab views are set after setAdapter, because the tabs are rebuilt when the adapter
        // changes.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).setCustomView(adapter.createTabView(mActivity, i));
        }
        // Clamped to the new count: page 2 with two records gives min(2, 1) = 1; an empty list
        // gives max(0, -1) = 0.
        mViewPager.setCurrentItem(Math.min(current, Math.max(0, employees.size() - 1)));
        // Posted so that the measure runs after the pager has laid out its page views.
        mViewPager.post(this::measureCurrentPage);
    }

    private void measureCurrentPage() {
        // Pages are tagged TAG plus their position; the pager sizes itself to the current page's
        // view.
        mViewPager.measureCurrentView(mViewPager.findViewWithTag(EmployeeViewPager.TAG + mViewPager.getCurrentItem()));
    }

    @Override
    protected void onAvatarUploaded(String mediaId) {
        UserUpdateRequest request = new UserUpdateRequest();
        // Only the avatar is set, to the id of the uploaded media.
        request.avatar = mediaId;
        UserManager.getInstance().updateUserInfo(mActivity, null, request, new UserApi.UserUpdateCallback() {
            @Override
            public void success() {
                // The loading dialog closes on both success and failure.
                dismissLoadingDialog();
                if (isAdded()) {
                    // Reloading shows the new avatar.
                    loadUser();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }
}

/*
 * Shows one page per employee record of a user in a ViewPager, each titled with that employee's
 * organization name. instantiateItem builds a MyAccountEmployeePagerView, tags it with
 * EmployeeViewPager.TAG plus its position, adds it to the container and applies the theme;
 * destroyItem removes it. Because getItemPosition returns POSITION_NONE, every page is rebuilt on
 * notifyDataSetChanged.
 */
package com.selnotro.atwork.modules.aboutme.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.MyAccountEmployeePagerView;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.aboutme.profile.employee.EmployeeFragment;
import com.selnotro.theme.manager.ThemeManager;

import java.util.List;

public class EmployeePagerAdapter extends PagerAdapter {
    private Context mContext;

    private User user;

    private List<Employee> employees;

    private EmployeeFragment fragment;

    public EmployeePagerAdapter(final EmployeeFragment fragment, @Nullable User user, final List<Employee> employees) {
        this.fragment = fragment;
        this.mContext = fragment.getFragment().getActivity();
        this.user = user;
        this.employees = employees;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // The page object returned by instantiateItem is the view itself, so identity comparison
        // suffices.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        Employee employee = employees.get(position);
        MyAccountEmployeePagerView myAccountEmployeePagerView = new MyAccountEmployeePagerView(mContext);
        myAccountEmployeePagerView.setData(user, employee, fragment);
        // Example: the page at position 2 gets the tag EmployeeViewPager.TAG + 2, which lets the
        // pager find a page by tag.
        myAccountEmployeePagerView.setTag(EmployeeViewPager.TAG + position);
        container.addView(myAccountEmployeePagerView);

        ThemeManager.getInstance().applyTheme(myAccountEmployeePagerView);
        return myAccountEmployeePagerView;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // Remove a layout
        try {
            container.removeView((View) object);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return employees.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // An empty title is returned for an out-of-range position or a missing orgInfo.
        if(position < employees.size() && null!= employees.get(position).orgInfo) {
            return  employees.get(position).orgInfo.orgName;
        }else return "";
    }

    /**
     * Inflates the custom_tab layout without a parent and fills it with the same title that
     * getPageTitle returns.
     */
    public View createTabView(Context context, int pos) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        TextView tv = tabView.findViewById(R.id.tv_custom);
        tv.setText(getPageTitle(pos));
        return tabView;
    }
    // Makes the pager recreate every page when the data set changes.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

/*
 * Builds one ViewPager page per entry of the given employee list, each a PersonInfoPagerView bound
 * to that record and its data schema, and supplies page titles and tab views from the record's
 * organization. The ViewPager creates and removes pages through instantiateItem and destroyItem,
 * and every page is treated as stale when the data set changes.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.modules.contact.component.PersonInfoPagerView;

import java.util.List;

/**
 * One profile page per employee record (organization), titled with the organization's name.
 */
public class EmployeePagerAdapter extends PagerAdapter {

    private final Fragment mFragment;
    /**
     * Kept as passed, not copied, so changes to the caller's list show once notifyDataSetChanged
     * is called.
     */
    private final List<Employee> mEmployees;

    public EmployeePagerAdapter(Fragment fragment, List<Employee> employees) {
        mFragment = fragment;
        mEmployees = employees;
    }

    @Override
    public int getCount() {
        return mEmployees.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object that instantiateItem returns, so identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PersonInfoPagerView page = new PersonInfoPagerView(mFragment.getActivity(), mFragment);
        Employee employee = mEmployees.get(position);
        page.setEmployeeInfo(employee, employee.dataSchemaList);
        // The tag is EmployeeViewPager.TAG joined with the position, so a page can be found by its
        // position through its tag.
        page.setTag(EmployeeViewPager.TAG + position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Employee employee = mEmployees.get(position);
        // Falls back to the organization code when the record came without organization info.
        return null == employee.orgInfo ? employee.orgCode : employee.orgInfo.orgName;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-create every page on
        // notifyDataSetChanged, so no page keeps showing an old record.
        return POSITION_NONE;
    }

    /** The tab of a page: its organization's name. */
    public View getTabView(Activity activity, int position) {
        // Inflated with no parent, so the layout root's own layout params are dropped; the root of
        // custom_tab must be a TextView or the cast fails.
        TextView tab = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
        tab.setText(getPageTitle(position));
        return tab;
    }
}

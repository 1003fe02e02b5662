/*
 * Holds a copy of the latest search results and renders each as an EmployeeSearchListItemView,
 * passing the current key along so the row can mark it. Callers set the key, then replace or clear
 * the results, and each data change refreshes the list.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.modules.contact.component.EmployeeSearchListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of a search in one organization, the search key marked in each row.
 */
public class EmployeeSearchAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Employee> mEmployees = new ArrayList<>();
    private String mKey;

    public EmployeeSearchAdapter(Context context) {
        mContext = context;
    }

    public void setKey(String key) {
        // No refresh here: the new key reaches the rows only on the next getView, so set it before
        // setData.
        mKey = key;
    }

    public void setData(List<Employee> employees) {
        mEmployees.clear();
        // The entries are copied, so later changes to the caller's list do not touch the rows; a
        // null list throws.
        mEmployees.addAll(employees);
        notifyDataSetChanged();
    }

    public void clear() {
        mEmployees.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mEmployees.size();
    }

    @Override
    public Employee getItem(int position) {
        return mEmployees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when it is already a search row, otherwise builds a new one.
        EmployeeSearchListItemView view = convertView instanceof EmployeeSearchListItemView ? (EmployeeSearchListItemView) convertView : new EmployeeSearchListItemView(mContext);
        view.setEmployee(getItem(position), mKey);
        return view;
    }
}

/*
 * Holds the tree as a flat, ordered list of ContactModel rows, each with a nesting level, and
 * renders each one as a unit row or an employee row according to its contact type. The caller
 * appends rows one by one and clears them as a whole. The organization, query range and select
 * flags set here are copied into each row view as it is bound, so setters that do not refresh take
 * effect on the next getView. Expand and load-children taps on rows are forwarded to the
 * OrganizationLoadListener, while the selection listener is only held for callers.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.api.sdk.organization.requestModel.QueryRange;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.infrastructure.model.ContactModel;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.modules.contact.component.EmployeeTreeItemView;
import com.selnotro.atwork.modules.contact.component.OrganizationTreeItemView;
import com.selnotro.atwork.modules.group.listener.OrganizationLoadListener;
import com.selnotro.atwork.modules.group.selection.ContactSelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The flat rows of an organization tree: units (OrganizationTreeItemView) and employees
 * (EmployeeTreeItemView) in the order the tree screen adds them. A unit's select marker and the
 * rows' "load more" go to the load listener.
 */
public class OrganizationTreeAdapter extends BaseAdapter {

    private static final int TYPE_ORGANIZATION = 0;
    private static final int TYPE_EMPLOYEE = 1;

    private final Context mContext;
    private final List<ContactModel> mModels = new ArrayList<>();
    private final OrganizationLoadListener mLoadListener;
    private final ContactSelectionListener mSelectionListener;
    private boolean mSelectable;
    private boolean mSingleSelect;
    private boolean mSuggestiveHideMe;
    private Organization mOrganization;
    /**
     * Starts as a default QueryRange until setCurrentRange replaces it.
     */
    private QueryRange mRange = new QueryRange();

    public OrganizationTreeAdapter(Context context, boolean selectable, Organization organization,
                                   OrganizationLoadListener loadListener, ContactSelectionListener selectionListener) {
        mContext = context;
        mSelectable = selectable;
        mOrganization = organization;
        mLoadListener = loadListener;
        mSelectionListener = selectionListener;
    }

    public void add(ContactModel model) {
        mModels.add(model);
        notifyDataSetChanged();
    }

    public void clear() {
        mModels.clear();
        notifyDataSetChanged();
    }

    public void setOrganization(Organization organization) {
        mOrganization = organization;
    }

    public void setCurrentRange(QueryRange range) {
        mRange = range;
    }

    /** Rows show their select markers (picking or syncing). */
    public void setSelectedMode(boolean selectable) {
        mSelectable = selectable;
        notifyDataSetChanged();
    }

    public void setSingleSelect(boolean singleSelect) {
        // No refresh here. Single-select clears the flag handed to the rows: onContactChecked gets
        // true only when the adapter is selectable and not in single-select.
        mSingleSelect = singleSelect;
    }

    public void setSuggestiveHideMe(boolean hide) {
        mSuggestiveHideMe = hide;
    }

    @Override
    public int getCount() {
        return mModels.size();
    }

    @Override
    public ContactModel getItem(int position) {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the ListView recycle unit rows and employee rows separately, so
        // convertView normally arrives as the matching class.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every type other than Organization renders as an employee row.
        return ContactModel.ContactType.Organization == getItem(position).type() ? TYPE_ORGANIZATION : TYPE_EMPLOYEE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactModel model = getItem(position);
        // A row is last in its branch when it is the final row or the next row sits at a shallower
        // level. For example, with levels 1,2,2,1 the rows at positions 2 and 3 are last.
        boolean last = position == getCount() - 1 || getItem(position + 1).level < model.level;
        if (TYPE_ORGANIZATION == getItemViewType(position)) {
            OrganizationTreeItemView view = convertView instanceof OrganizationTreeItemView ? (OrganizationTreeItemView) convertView
                    : new OrganizationTreeItemView(mContext, mOrganization, mRange);
            // Recycled views keep their previous row's state, so organization, range, flags and
            // listeners are applied again on every bind.
            view.setOrganization(mOrganization);
            view.setCurrentRange(mRange);
            view.setSuggestiveHideMe(mSuggestiveHideMe);
            view.setListener((organization, range) -> mLoadListener.expandOrganization(organization, range),
                    (node, range) -> mLoadListener.loadChildren(node, range));
            view.onContactChecked(model, mSelectable && !mSingleSelect);
            // Assumes every Organization-type model is an EmployeesTreeResponseJson.Organization;
            // any other ContactModel class would throw ClassCastException here.
            EmployeesTreeResponseJson.Organization unit = (EmployeesTreeResponseJson.Organization) model;
            // "load more" shows under an expanded unit whose rows the range cut off
            view.setLoadMoreVisible(!(unit.expand && unit.hasMore && unit.employees.isEmpty()));
            return view;
        }
        EmployeeTreeItemView view = convertView instanceof EmployeeTreeItemView ? (EmployeeTreeItemView) convertView
                : new EmployeeTreeItemView(mContext, mRange);
        view.setCurrentRange(mRange);
        view.setListener((node, range) -> mLoadListener.loadChildren(node, range));
        view.onContactChecked(model, mSelectable && !mSingleSelect);
        EmployeesTreeResponseJson.Employee employee = (EmployeesTreeResponseJson.Employee) model;
        // True only when all three hold: the row closes its branch, its parent is a unit, and that
        // unit reports hasMore. An example is the last employee under a unit whose hasMore is
        // true.
        boolean more = last && employee.parentModel instanceof EmployeesTreeResponseJson.Organization
                && ((EmployeesTreeResponseJson.Organization) employee.parentModel).hasMore;
        view.setLoadMoreVisible(!more);
        return view;
    }

    public ContactSelectionListener getSelectionListener() {
        // The adapter itself never calls this listener; it is only handed out here.
        return mSelectionListener;
    }
}

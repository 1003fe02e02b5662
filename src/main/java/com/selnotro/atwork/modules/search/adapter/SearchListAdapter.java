/*
 * Merges five result lists into one ListView. Each add call appends to its list and refreshes the
 * view, and every position lookup joins users, discussions, apps, messages and bings afresh in
 * that order. Users are the only list kept free of duplicate ids.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The one list of the search overlay: users (employees first, then users not among them),
 * discussions, apps, messages and bings, in that order.
 */
public class SearchListAdapter extends BaseAdapter {

    private Activity mActivity;

    private SearchAction mSearchAction;

    private String mKey;

    /**
     * Filled by both addEmployees and addUsers; unlike the other four lists, its entries are
     * unique by getId().
     */
    public List<ShowListItem> userList = new ArrayList<>();

    private List<ShowListItem> mDiscussions = new ArrayList<>();

    private List<ShowListItem> mApps = new ArrayList<>();

    private List<ShowListItem> mMessages = new ArrayList<>();

    private List<ShowListItem> mBings = new ArrayList<>();

    public SearchListAdapter(Activity activity, SearchAction searchAction) {
        mActivity = activity;
        mSearchAction = searchAction;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void clearData() {
        userList.clear();
        mDiscussions.clear();
        mApps.clear();
        mMessages.clear();
        mBings.clear();
        notifyDataSetChanged();
    }

    /**
     * Employees go through the same id check as users, so an employee whose id is already listed
     * is skipped.
     */
    public void addEmployees(List<ShowListItem> employees, SearchAction searchAction) {
        addUsers(employees, searchAction);
    }

    /** Adds the users whose id is not listed yet. */
    public void addUsers(List<ShowListItem> users, SearchAction searchAction) {
        // The check runs against the growing list, so repeats inside one batch are dropped too:
        // with a and b listed, adding [b, c, c] adds a single c. Each new user is compared with
        // every listed one.
        for (ShowListItem user : users) {
            boolean listed = false;
            for (ShowListItem item : userList) {
                if (item.getId().equals(user.getId())) {
                    listed = true;
                    break;
                }
            }
            if (!listed) {
                userList.add(user);
            }
        }
        notifyDataSetChanged();
    }

    public void addDiscussions(List<? extends ShowListItem> discussions) {
        mDiscussions.addAll(discussions);
        notifyDataSetChanged();
    }

    public void addApps(List<? extends ShowListItem> apps) {
        mApps.addAll(apps);
        notifyDataSetChanged();
    }

    public void addMessages(List<? extends ShowListItem> messages) {
        mMessages.addAll(messages);
        notifyDataSetChanged();
    }

    public void addBingItems(List<? extends ShowListItem> bings) {
        mBings.addAll(bings);
        notifyDataSetChanged();
    }

    private List<ShowListItem> allItems() {
        // A new list is built on each call, so getCount and every getView copy all five lists.
        // With two users and three discussions, position 2 is the first discussion.
        List<ShowListItem> items = new ArrayList<>(userList);
        items.addAll(mDiscussions);
        items.addAll(mApps);
        items.addAll(mMessages);
        items.addAll(mBings);
        return items;
    }

    public ShowListItem getItemAt(int position) {
        return allItems().get(position);
    }

    @Override
    public int getCount() {
        return allItems().size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the current order rather than the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so the info line is set on every bind: shown with the
        // text for a found message, and hidden otherwise so an earlier message's text does not
        // linger.
        View view = null == convertView ? LayoutInflater.from(mActivity).inflate(R.layout.item_search_result, parent, false) : convertView;
        ShowListItem item = getItemAt(position);
        ((TextView) view.findViewById(R.id.tv_search_result_title)).setText(item.getTitle());
        TextView info = view.findViewById(R.id.tv_search_result_info);
        if (item instanceof SearchMessageItem) {
            info.setVisibility(View.VISIBLE);
            info.setText(((SearchMessageItem) item).content);
        } else {
            info.setVisibility(View.GONE);
        }
        return view;
    }
}

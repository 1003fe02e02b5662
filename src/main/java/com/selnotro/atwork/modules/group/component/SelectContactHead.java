/*
 * Shows the contacts picked so far as a row of tappable name chips, and runs a keyword search over
 * several organizations. The picker reports picks and unpicks through the UserSelectListener
 * methods, which update mSelected and redraw the chips. Tapping a chip unpicks that item and tells
 * both listeners. Each edit of the search box starts a new search with one request per
 * organization code. Only the newest search's replies are gathered, and they are passed on once
 * every organization has answered.
 */
package com.selnotro.atwork.modules.group.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.modules.group.selection.SelectionStateListener;
import com.selnotro.atwork.modules.group.selection.UserSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar above a picker: the contacts picked so far (a tap takes one out) and a search box that
 * searches the employees of the given organizations.
 */
public class SelectContactHead extends LinearLayout implements UserSelectListener {

    /**
     * Public so the host screen can reach the search box directly, for example to clear it.
     */
    public EditText searchInput;

    private final LinearLayout mSelectedLayout;
    /**
     * The picked items in the order they were picked, with no two sharing an id. It is the only
     * source refreshViews draws from.
     */
    private final List<ShowListItem> mSelected = new ArrayList<>();
    private SelectionStateListener mSyncActionListener;
    private SelectUserSearchListener mSearchListener;
    private List<String> mOrgCodes = new ArrayList<>();
    private List<String> mSearchModes = new ArrayList<>();
    /**
     * Raised by one for each non-empty search; its current value is the id of the newest search.
     */
    private int mSearchCount = 0;

    public SelectContactHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.component_select_contact_head, this);
        mSelectedLayout = findViewById(R.id.select_contact_head_items);
        searchInput = findViewById(R.id.select_contact_head_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, clearing the box included, so an emptied box ends the search
                // instead of querying.
                search(s.toString());
            }
        });
    }

    public void setSyncActionListener(SelectionStateListener listener) {
        mSyncActionListener = listener;
    }

    public void setSelectUserSearchListener(SelectUserSearchListener listener) {
        mSearchListener = listener;
    }

    /** The search looks in these organizations, for these kinds of contacts (e.g. "EMPLOYEE"). */
    public void setSearchModeAndOrgCodes(List<String> orgCodes, List<String> searchModes) {
        mOrgCodes = orgCodes;
        mSearchModes = searchModes;
    }

    /**
     * Returns a copy, so callers cannot add to or remove from the internal selection.
     */
    public List<ShowListItem> getSelectedContact() {
        return new ArrayList<>(mSelected);
    }

    public int getSelectedNum() {
        return mSelected.size();
    }

    /**
     * Matching is by id, so an Employee counts as picked even if a different object with the same
     * id was added.
     */
    public boolean containsEmployee(Employee employee) {
        return indexOf(employee) >= 0;
    }

    /**
     * A linear scan comparing getId() with equals; returns -1 when no picked item has that id.
     */
    private int indexOf(ShowListItem item) {
        for (int i = 0; i < mSelected.size(); i++) {
            if (mSelected.get(i).getId().equals(item.getId())) {
                return i;
            }
        }
        return -1;
    }

    private void search(String keyword) {
        if (null == mSearchListener) {
            return;
        }
        // An empty keyword sends no request and only tells the listener the search is over.
        if (keyword.isEmpty()) {
            mSearchListener.onSearchQuit();
            return;
        }
        mSearchListener.onSearchTextChanged(keyword);
        // The id sent with every request of this search; replies carry it back so older searches
        // can be told apart.
        String requestId = String.valueOf(++mSearchCount);
        List<ShowListItem> results = new ArrayList<>();
        List<String> employeeUserIds = new ArrayList<>();
        // A one-element array so the callback lambda can count down. With three organization codes
        // it starts at 3, and results are delivered after the third reply. With no codes it starts
        // at 0, no request is made, and onSearchResult is not called.
        final int[] pending = {mOrgCodes.size()};
        for (String orgCode : mOrgCodes) {
            EmployeeManager.getInstance().searchEmployees(getContext(), orgCode, requestId, keyword, (id, employees) -> {
                // Drops replies from a search that a later keystroke replaced. Typing "a" and then
                // "ab" makes mSearchCount 2, so a late reply tagged "1" is ignored.
                if (!id.equals(String.valueOf(mSearchCount))) {
                    return;
                }
                for (Employee employee : employees) {
                    results.add(employee);
                    employeeUserIds.add(employee.userId);
                }
                // Results from every organization build up in the shared lists, and the listener
                // gets them only when the last reply arrives.
                if (0 == --pending[0] && null != mSearchListener) {
                    mSearchListener.onSearchResult(results, employeeUserIds, true);
                }
            });
        }
    }

    /**
     * Throws away every chip and inflates one per picked item, so the row always matches mSelected
     * in pick order.
     */
    private void refreshViews() {
        mSelectedLayout.removeAllViews();
        for (ShowListItem item : new ArrayList<>(mSelected)) {
            TextView itemView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_select_contact_head, mSelectedLayout, false);
            itemView.setText(item.getTitle());
            // Each chip's handler holds the item it was built for and removes that item, not
            // whatever sits at its position later.
            itemView.setOnClickListener(v -> removeByTap(item));
            mSelectedLayout.addView(itemView);
        }
    }

    /**
     * The item's own flag is cleared first, so both listeners see isSelect() as false. The item is
     * then taken out of the list and the row redrawn before the sync and search listeners are
     * told.
     */
    private void removeByTap(ShowListItem item) {
        item.select(false);
        onItemDeselected(item);
        if (null != mSyncActionListener) {
            mSyncActionListener.onItemToggled(item);
        }
        if (null != mSearchListener) {
            mSearchListener.onItemUnselected(item);
        }
    }

    @Override
    public void onItemSelected(ShowListItem item) {
        // An item whose id is already picked is not added twice, but the row is still redrawn.
        if (indexOf(item) < 0) {
            mSelected.add(item);
        }
        refreshViews();
    }

    @Override
    public void onItemDeselected(ShowListItem item) {
        int index = indexOf(item);
        if (index >= 0) {
            mSelected.remove(index);
        }
        refreshViews();
    }

    @Override
    public void onItemsSelected(List<? extends ShowListItem> items) {
        // Adds every new item first and redraws once at the end, not once per item.
        for (ShowListItem item : items) {
            if (indexOf(item) < 0) {
                mSelected.add(item);
            }
        }
        refreshViews();
    }

    @Override
    public void onItemsDeselected(List<? extends ShowListItem> items) {
        for (ShowListItem item : items) {
            int index = indexOf(item);
            if (index >= 0) {
                mSelected.remove(index);
            }
        }
        refreshViews();
    }

    /**
     * Implemented by the host screen. In this class, onSearchResult is always called with isLogin
     * set to true.
     */
    public interface SelectUserSearchListener {
        void onSearchTextChanged(String query);

        void onSearchResult(List<? extends ShowListItem> list, List<String> employeeUserIds, boolean isLogin);

        void onSearchQuit();

        void onItemUnselected(ShowListItem item);
    }
}

/*
 * Builds a vertical list of TextView rows inside a focusable PopupWindow that wraps its content.
 * addItem appends one row per call, in call order, and binds a click that passes the row's title
 * and the caller-given position to whichever listener is set at click time. showAt and dismiss
 * simply open and close the window.
 */
package com.selnotro.atwork.component.popview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small pop-up menu of items (icon and title) shown under a view; a tap on an item reports its
 * title and the position it was added with.
 */
public class PopUpView {

    public interface OnPopItemClickListener {
        void click(String title, int position);
    }

    private final Context mContext;

    private final LinearLayout mItemsView;

    private final PopupWindow mPopupWindow;

    /**
     * Read at click time, so a listener set after the items were added still receives their
     * clicks.
     */
    private OnPopItemClickListener mListener;

    public PopUpView(Context context) {
        mContext = context;
        mItemsView = new LinearLayout(context);
        mItemsView.setOrientation(LinearLayout.VERTICAL);
        mItemsView.setBackgroundColor(0xFFFFFFFF);
        mPopupWindow = new PopupWindow(mItemsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
    }

    public void addItem(int iconRes, int titleRes, int position) {
        String title = mContext.getString(titleRes);
        TextView item = new TextView(mContext);
        item.setText(title);
        item.setTextColor(0xFF222222);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        // 12 dp in pixels: at density 2.0 this gives 24 px, used as the icon gap and as padding,
        // doubled on the right side (48 px).
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        item.setCompoundDrawablePadding(padding);
        item.setPadding(padding, padding, padding * 2, padding);
        item.setOnClickListener(v -> {
            if (null != mListener) {
                // position is whatever the caller passed to addItem, not the row's index in the
                // list.
                mListener.click(title, position);
            }
        });
        mItemsView.addView(item);
    }

    public void setPopItemOnClickListener(OnPopItemClickListener listener) {
        mListener = listener;
    }

    /** Shows the menu under the anchor; items the caller added, in order. */
    public void showAt(View anchor) {
        mPopupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

}

/*
 * Wraps a grid of file types in a dropdown PopupWindow with a mask below it, and reports the
 * tapped type to an OnPopItemClickListener. The constructor inflates the layout into this view and
 * then builds the window around it. Callers fill the grid with setFileTypes, set the listener, and
 * call showPopup with an anchor view, which opens the popup under the anchor or closes it if it is
 * already open. Tapping the mask area also dismisses it.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.infrastructure.utils.PopupUtil;
import com.selnotro.atwork.infrastructure.utils.ScreenUtil;
import com.selnotro.atwork.utils.ViewUtils;
import com.selnotro.atwork.modules.dropbox.adapter.SortedFileTypeAdapter;

import java.util.List;

public class SortedFileTypePopup extends RelativeLayout {

    private PopupWindow popupWindow;

    private GridView fileTypeGrid;
    private SortedFileTypeAdapter adapter;

    private PopUpView.OnPopItemClickListener popItemClickListener;

    private Context mContext;

    private View mLayout;

    public SortedFileTypePopup(Context context) {
        super(context);
        mContext = context;
        initView();
        initPopupWindow();
    }

    private void initPopupWindow() {
        // Uses full width and content height. The mask inside is given its real height on each
        // show.
        popupWindow = new PopupWindow(this, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Outside touches and focus let a tap elsewhere or the back key close the window.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.component_sorted_file_type_popup, this);

        fileTypeGrid = (GridView) view.findViewById(R.id.file_type_grid);
        mLayout = view.findViewById(R.id.view_layout);

        mLayout.setOnClickListener(v -> onMaskClick(v));

    }

    private void onMaskClick(View v) {
        dismiss();
    }

    public void setFileTypes(List<String> bottomTypes, List<Integer> images) {
        // The adapter is built on the first call only. Later calls keep its original lists, while
        // the click handler reads the bottomTypes given in the latest call.
        if (null == adapter) {
            adapter = new SortedFileTypeAdapter(mContext, bottomTypes, images);
        }
        fileTypeGrid.setAdapter(adapter);

        fileTypeGrid.setOnItemClickListener((parent, view, position, id) -> onFileTypeClick(bottomTypes, parent, view, position, id));
    }

    private void onFileTypeClick(List<String> bottomTypes, AdapterView<?> parent, View view, int position, long id) {
        // Position indexes bottomTypes, so the list order must match the grid, and the listener
        // must be set before a tap.
        popItemClickListener.click(bottomTypes.get(position), position);
    }

    public void setPopItemOnClickListener(PopUpView.OnPopItemClickListener popItemClickListener) {
        this.popItemClickListener = popItemClickListener;
    }

    public void showPopup(View title) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {

            int[] location = new int[2];
            title.getLocationInWindow(location);
            int y = location[1] + title.getHeight();

            // the mask fills the screen from below the anchor down to the bottom
            int maskHeight = ScreenUtil.getScreenHeight(AtworkApplication.baseContext) - y;
            ViewUtils.setHeight(mLayout, maskHeight);

            PopupUtil.showAsDropDown(popupWindow, title, 0, 0, 0);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

}

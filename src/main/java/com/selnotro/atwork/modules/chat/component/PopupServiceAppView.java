/*
 * Lists a service menu's sub-menus in a focusable pop-up. setPopItem binds the list rows and their
 * click handling, and must run before showPopup for the list to have rows. showPopup measures the
 * content at the given width and places it above the anchor. A click closes the pop-up, then calls
 * the listener set by setServiceMenuListener according to the sub-menu's type.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp.ServiceMenu;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp.ServiceMenuType;

import java.util.List;

/**
 * The sub-menus of a service app's menu entry, popped up above the entry; a tap hands the
 * sub-menu to the listener by its kind (event or page) and closes the pop-up.
 */
public class PopupServiceAppView extends PopupWindow {

    private final Context mContext;
    private final ListView mListView;
    private ServiceMenuListener mListener;

    public PopupServiceAppView(Context context, int width) {
        // Focusable, with outside touches allowed, so a tap outside closes the pop-up; the height
        // wraps the list.
        super(LayoutInflater.from(context).inflate(R.layout.popup_service_menu, null), width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        mListView = getContentView().findViewById(R.id.service_sub_menu_list);
        setOutsideTouchable(true);
    }

    /** The sub-menus, their names indented by paddingLeft when it is not negative. */
    public void setPopItem(List<ServiceMenu> subMenus, int paddingLeft) {
        mListView.setAdapter(new ArrayAdapter<ServiceMenu>(mContext, R.layout.item_service_sub_menu, R.id.service_sub_menu_text, subMenus) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = view.findViewById(R.id.service_sub_menu_text);
                text.setText(getItem(position).getShowName(mContext));
                // A negative paddingLeft keeps the row layout's own left padding; e.g. -1 leaves
                // it as it is, 24 sets it to 24 px.
                if (0 <= paddingLeft) {
                    text.setPadding(paddingLeft, text.getPaddingTop(), text.getPaddingRight(), text.getPaddingBottom());
                }
                return view;
            }
        });
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            ServiceMenu serviceMenu = subMenus.get(position);
            // Dismissed before the listener runs, and even when no listener is set; a type other
            // than VIEW or Click only closes the pop-up.
            dismiss();
            if (null == mListener) {
                return;
            }
            if (ServiceMenuType.VIEW == serviceMenu.menuType) {
                mListener.onViewMenuClick(serviceMenu);
            } else if (ServiceMenuType.Click == serviceMenu.menuType) {
                mListener.onEventMenuClick(serviceMenu);
            }
        });
    }

    /** Shows the pop-up above the anchor, as wide as given. */
    public void showPopup(View anchor, int width) {
        setWidth(width);
        // Exact width and unspecified height, so the measured height is the list's natural height.
        getContentView().measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // showAsDropDown places the pop-up below the anchor; shifting it up by the anchor's height
        // plus its own puts its bottom at the anchor's top, e.g. anchor 120 px and pop-up 300 px
        // give an offset of -420.
        showAsDropDown(anchor, 0, -anchor.getHeight() - getContentView().getMeasuredHeight());
    }

    public void setServiceMenuListener(ServiceMenuListener listener) {
        mListener = listener;
    }

    public interface ServiceMenuListener {
        void onEventMenuClick(ServiceMenu serviceMenu);

        void onViewMenuClick(ServiceMenu serviceMenu);
    }
}

/*
 * Drop-down filter with three choices, all, sent and received, shown in a PopupWindow whose
 * content is this view. Positions 0, 1 and 2 stand for those choices throughout: setFilterMode
 * maps a BingSecondFilter to one, and each item click reports its position to the item listener.
 * updateSelection highlights the chosen item. showBelowAnchor toggles the popup and sizes it to
 * fill the screen below the anchor. Each dismissal is forwarded to the optional dismiss listener.
 */
package com.selnotro.atwork.modules.bing.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.infrastructure.utils.PopupUtil;
import com.selnotro.atwork.infrastructure.utils.ScreenUtil;
import com.selnotro.atwork.utils.ViewUtils;
import com.selnotro.atwork.modules.bing.model.BingSecondFilter;

public class SendOrReceiveFilterPopup extends RelativeLayout {
    private Context mContext;
    /**
     * Created once in the constructor with this view as its content, and reused for every show.
     */
    private PopupWindow popupWindow;
    private View mLayout;
    private View allItemLayout;
    private TextView allItemText;
    private ImageView allItemCheck;
    private View sendItemLayout;
    private TextView sendItemText;
    private ImageView sendItemCheck;
    private View receiveItemLayout;
    private TextView receiveItemText;
    private ImageView receiveItemCheck;
    private PopUpView.OnPopItemClickListener itemClickListener;
    private PopupDismissListener dismissListener;

    public SendOrReceiveFilterPopup(Context context) {
        super(context);

        this.mContext = context;
        initView();
        setupPopupWindow();
    }

    private void setupPopupWindow() {
        popupWindow = new PopupWindow(this,
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A non-null background, together with outside-touchable and focusable, lets a touch
        // outside the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // Runs on every dismissal, whether from a toggle, an item click, a root tap or an outside
        // touch, and forwards to the listener if one is set.
        popupWindow.setOnDismissListener(() -> onPopupDismissed());
    }

    private void onPopupDismissed() {
        if (null != dismissListener) {
            dismissListener.onPopupDismiss();
        }
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(R.layout.component_filter_send_or_received_popup, this);
        mLayout = rootView.findViewById(R.id.view_layout);
        // The root layout fills the space below the anchor, so a tap on it outside the items
        // closes the popup.
        mLayout.setOnClickListener(v -> onRootClick(v));
        allItemLayout = mLayout.findViewById(R.id.rl_all_item);
        allItemText = (TextView) allItemLayout.findViewById(R.id.tv_all_item);
        allItemCheck = (ImageView) allItemLayout.findViewById(R.id.iv_all_selected_icon);
        sendItemLayout = mLayout.findViewById(R.id.rl_send_item);
        sendItemText = (TextView) sendItemLayout.findViewById(R.id.tv_send_item);
        sendItemCheck = (ImageView) sendItemLayout.findViewById(R.id.iv_send_selected_icon);
        receiveItemLayout = mLayout.findViewById(R.id.rl_receive_item);
        receiveItemText = (TextView) receiveItemLayout.findViewById(R.id.tv_receive_item);
        receiveItemCheck = (ImageView) receiveItemLayout.findViewById(R.id.iv_receive_selected_icon);

        registerListener();
    }

    private void onRootClick(View v) {
        dismiss();
    }

    public void setPopItemOnClickListener(PopUpView.OnPopItemClickListener l) {
        itemClickListener = l;
    }

    public void setFilterMode(BingSecondFilter filter) {
        // ALL maps to 0 and SEND to 1. Any other value, null included, selects position 2.
        int mode = 0;
        if (BingSecondFilter.ALL == filter) {
            mode = 0;
        } else if (BingSecondFilter.SEND == filter) {
            mode = 1;
        } else {
            mode = 2;
        }
        updateSelection(mode);
    }

    public void showBelowAnchor(View anchor) {
        // Acts as a toggle: a call while the popup is showing closes it instead.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            int anchorLocationInWindow[] = new int[2];
            anchor.getLocationInWindow(anchorLocationInWindow);
            int popY = anchorLocationInWindow[1] + anchor.getHeight();
            // The popup fills from the anchor's bottom edge to the screen bottom. With a 1920 px
            // screen and an anchor at y 200 that is 100 px tall, popY is 300 and the height is
            // 1620.
            int popHeight = ScreenUtil.getScreenHeight(AtworkApplication.baseContext) - popY;
            ViewUtils.setHeight(mLayout, popHeight);
            PopupUtil.showAsDropDown(popupWindow, anchor, 0, 0, 0);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private void registerListener() {
        // itemClickListener is called without a null check, so setPopItemOnClickListener must run
        // before the user can tap an item.
        allItemLayout.setOnClickListener(v -> onAllItemClick(v));
        sendItemLayout.setOnClickListener(v -> onSendItemClick(v));
        receiveItemLayout.setOnClickListener(v -> {
            itemClickListener.click(mContext.getString(R.string.from_receiving), 2);
            updateSelection(2);
            dismiss();
        });
    }

    private void onAllItemClick(View v) {
        // The listener is told first, then the check mark moves, and the dismissal comes last.
        itemClickListener.click(mContext.getString(R.string.all), 0);
        updateSelection(0);
        dismiss();
    }

    private void onSendItemClick(View v) {
        itemClickListener.click(mContext.getString(R.string.from_sending), 1);
        updateSelection(1);
        dismiss();
    }

    /**
     * 0 highlights all and 1 highlights sent; any other value highlights received.
     */
    private void updateSelection(int position) {
        int blueColor = ContextCompat.getColor(getContext(), R.color.common_blue_bg);
        int blackColor = ContextCompat.getColor(getContext(), R.color.dropbox_common_text_color);
        if (position == 0) {
            allItemText.setTextColor(blueColor);
            sendItemText.setTextColor(blackColor);
            receiveItemText.setTextColor(blackColor);
            allItemCheck.setVisibility(VISIBLE);
            sendItemCheck.setVisibility(GONE);
            receiveItemCheck.setVisibility(GONE);
        } else if (1 == position) {
            allItemText.setTextColor(blackColor);
            sendItemText.setTextColor(blueColor);
            receiveItemText.setTextColor(blackColor);
            allItemCheck.setVisibility(GONE);
            sendItemCheck.setVisibility(VISIBLE);
            receiveItemCheck.setVisibility(GONE);
        } else {
            allItemText.setTextColor(blackColor);
            sendItemText.setTextColor(blackColor);
            receiveItemText.setTextColor(blueColor);
            allItemCheck.setVisibility(GONE);
            sendItemCheck.setVisibility(GONE);
            receiveItemCheck.setVisibility(VISIBLE);
        }
    }

    public void setOnPopupDismissListener(PopupDismissListener listener) {
        dismissListener = listener;
    }

    public interface PopupDismissListener {
        void onPopupDismiss();
    }
}

/*
 * Shows a full-width popup with a grid password field and a close button, and hands the finished
 * password to whoever registered a PasswordListener. The constructor inflates the layout, wires
 * both controls and sizes the window. Finishing input forwards the text through the listener;
 * closing dismisses the popup and hides the soft keyboard.
 */
package com.selnotro.atwork.modules.aboutatwork.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.gridpasswordview.GridPasswordView;
import com.selnotro.atwork.utils.KeyboardUtils;

public class DeveloperModeDialog extends PopupWindow {


    /**
     * Must be set with setListener before the user can finish typing, because onInputFinish calls
     * it directly.
     */
    private PasswordListener listener;
    private GridPasswordView passwordView;
    private ImageView closeButton;

    /**
     * Cast to Activity in onCloseClick, so the constructor should receive an Activity for the
     * keyboard to be hidden.
     */
    private Context mContext;

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }


    public DeveloperModeDialog(Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the popup's size comes from the setWidth and setHeight calls
        // below.
        View contentView = inflater.inflate(R.layout.view_developer_mode, null);

        closeButton = (ImageView) contentView.findViewById(R.id.close_dev_dialog);
        passwordView = (GridPasswordView) contentView.findViewById(R.id.grid_password_view);

        final DeveloperModeDialog thisIns = this;


        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

            //回调接口
            @Override
            public void onInputFinish(String psw) {
                // Only the completed password is forwarded; partial input in onTextChanged is
                // ignored.
                listener.onPasswordEntered(psw);
            }

            @Override
            public void onTextChanged(String str) {

            }
        });


        closeButton.setOnClickListener(
                v -> thisIns.onCloseClick(v));

        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        // Focusable so the password grid can take keyboard input inside the popup.
        this.setFocusable(true);

        this.setContentView(contentView);
        this.setOutsideTouchable(false);

    }

    /**
     * Dismisses first, then hides the keyboard that the focused password field may have opened.
     */
    private void onCloseClick(View view) {
        this.dismiss();

        if (null != mContext) {
            KeyboardUtils.hideKeyboard((Activity) mContext);
        }
    }


    public interface PasswordListener {
        public void onPasswordEntered(String password);
    }
}

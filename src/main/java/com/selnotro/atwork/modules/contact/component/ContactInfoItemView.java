/*
 * A key/value row for a contact's profile that always offers a copy action once bound, and can
 * also offer a dial action on the value and an SMS action. The setInfoData methods fill the two
 * texts, turning DATE values from a numeric string into formatted text. One of
 * bindFragmentWithSms, bindFragment or bindActivity then wires the clicks. In the fragment
 * variants, tapping the value asks for the call permission and confirms before dialing. In the
 * activity variant, the value goes to FileOpenUtils.openValue.
 */
package com.selnotro.atwork.modules.contact.component;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogListener;
import com.selnotro.atwork.infrastructure.permission.CacheStore;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.utils.FileOpenUtils;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.theme.manager.ThemeColors;

public class ContactInfoItemView extends LinearLayout {

    private TextView keyView;
    private TextView valueView;
    private TextView smsView;
    private TextView copyView;


    public ContactInfoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ContactInfoItemView(Context context) {
        super(context);
        initView(context);
    }

    public ContactInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_contact_info, this);

        keyView = (TextView) view.findViewById(R.id.contact_info_key);
        valueView = (TextView) view.findViewById(R.id.contact_info_value);
        smsView = (TextView) view.findViewById(R.id.send_sms_to);
        copyView = (TextView) view.findViewById(R.id.copy);
    }

    public void setInfoData(DataSchema dataSchema, String subscribeInfo){
        String value = subscribeInfo;
        if(Employee.InfoType.DATE.equalsIgnoreCase(dataSchema.type)){
            // A DATE value must be a numeric string, because Long.valueOf throws
            // NumberFormatException on anything else.
            value = DateUtils.formatTime(Long.valueOf(subscribeInfo), DateUtils.getDatePattern(AtworkApplication.baseContext));
        }
        // The key label comes from the schema through KeyboardUtils.getSchemaTitle, whereas the
        // overload below takes the label from its caller.
        keyView.setText(KeyboardUtils.getSchemaTitle(dataSchema));
        valueView.setText(value);
    }


    public void setInfoData(DataSchema dataSchema, String name, String subscribeInfo) {
        String value = subscribeInfo;
        if(Employee.InfoType.DATE.equalsIgnoreCase(dataSchema.type)) {
            value = DateUtils.formatTime(Long.valueOf(subscribeInfo), DateUtils.getDatePattern(AtworkApplication.baseContext));
        }
        valueView.setText(value);
        keyView.setText(name);
    }



    public void bindFragmentWithSms(Fragment fragment, String value) {
        // Every bind colors the value with the primary color, the same value that a tap then acts
        // on.
        valueView.setTextColor(ThemeColors.getPrimaryColor());
        bindValueCall(fragment, value);
        smsView.setVisibility(View.VISIBLE);

        // The SMS tap uses the same value as the dial and copy actions.
        smsView.setOnClickListener(v -> onCallClick(value, fragment,v));
        bindCopy(fragment.getActivity(), value);
    }

    private void onCallClick(String value, Fragment fragment,View v) {
            //点击需要判断电话号码是否为空
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.showToast(getResources().getString(R.string.personal_info_no_mobile));
                }else {
                    FileOpenUtils.sendSms(fragment.getActivity(), value);
                }
    }

    public void bindFragment(Fragment fragment, String value) {
        valueView.setTextColor(ThemeColors.getPrimaryColor());
        bindValueCall(fragment, value);
        // smsView is hidden explicitly, so a row bound earlier with SMS does not keep the action.
        smsView.setVisibility(View.GONE);
        bindCopy(fragment.getActivity(), value);
    }

    public void bindActivity(Activity activity, String value) {
        valueView.setTextColor(ThemeColors.getPrimaryColor());
        // The activity variant asks for no permission and shows no confirmation; FileOpenUtils
        // decides what to do with the value.
        valueView.setOnClickListener(v -> onValueClick(activity, value,v));
        bindCopy(activity, value);
    }

    private static void onValueClick(Activity activity, String value,View v) {
        FileOpenUtils.openValue(activity, value);
    }


    /**
     * The activity's clipboard service and strings are used at click time.
     */
    private void bindCopy(Activity activity, String value) {
        // The copy action is shown by all three bind methods.
        copyView.setVisibility(VISIBLE);
        copyView.setOnClickListener(v -> onCopyClick(activity, value,v));
    }

    private static void onCopyClick(Activity activity, String value,View v) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The value replaces the clipboard's content, and a toast confirms the copy.
        clipboardManager.setText(value);
        ToastUtil.showToast(activity.getString(R.string.copy_success));
    }

    private void dialPhone(Fragment fragment, String phone,View v) {

        // The permission is requested through CacheStore with the fragment, and the confirmation
        // dialog appears only in onGranted.
        CacheStore.getInstance().requestPermissions(fragment, new String[]{"android.permission.CALL_PHONE"}, new PermissionCallback() {
            @Override
            public void onGranted() {
                // The phone number fills the slot in the call_phone string, so the user sees which
                // number will be dialed.
                new AtworkAlertDialog(fragment.getActivity(), AtworkAlertDialog.Type.SIMPLE)
                        .setContent(String.format(fragment.getString(R.string.call_phone), phone))
                        .setOnConfirmListener(alertDialog -> confirmCall(fragment, phone, alertDialog)).show();
            }

            private void confirmCall(Fragment fragment, String phone,AlertDialogListener alertDialog) {
                // Dialing starts only after the user confirms the dialog.
                FileOpenUtils.callPhone(fragment.getActivity(), phone);
            }

            @Override
            public void onDenied(String permission) {
                // When the permission is refused, a permission dialog is shown and nothing is
                // dialed.
                KeyboardUtils.createPermissionDialog(fragment.getActivity(), permission).show();
            }
        });
    }

    private void bindValueCall(final Fragment fragment, final String phone) {
        // In both fragment variants, the value is passed to dialPhone as a phone number.
        valueView.setOnClickListener(v -> dialPhone(fragment, phone,v));
    }

}

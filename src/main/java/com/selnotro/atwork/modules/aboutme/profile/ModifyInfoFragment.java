/*
 * Screen for editing one profile field, used in two modes chosen by the "intent_type" argument.
 * Legacy mode edits a user field (nickname, email, tel, sex or birthday) identified by a localized
 * label. Schema mode edits one employee field described by a DataSchema. After the views are
 * bound, onViewCreated wires the listeners, reads the arguments and shows the matching text, radio
 * or date layout. A save click validates the input for the active mode, shows a loading dialog,
 * and sends the value to UserManager or EmployeeApi. Each callback dismisses the dialog, and the
 * screen finishes only on success.
 */
package com.selnotro.atwork.modules.aboutme.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.Employee.EmployeeApi;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.model.UserUpdateRequest;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.chat.article.ChatInteractionManager;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class ModifyInfoFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "c";

    /**
     * 基本信息修正页和entities配置修正页共用该fragment
     */
    private ImageView backButton;
    /**
     * Its text colour serves as the enabled cue: grey when nothing is entered or selected, black
     * once a value is present.
     */
    private TextView saveButton;
    private EditText editText;
    private ImageView clearButton;
    private TextView mTvTitle;

    private RelativeLayout textLayout;
    private RelativeLayout radioLayout;
    private RelativeLayout dateLayout;

    private RadioGroup radioGroup;
    /**
     * Upper bound used by saveLegacyValue, measured with StringUtils.getCharLength rather than
     * String.length.
     */
    private int maxNicknameLength = 40;

    private LoadingDialog progressDialog;
    /**
     * Stored in onAttach and used as the context for radio buttons, the keyboard, formatted
     * strings and API calls.
     */
    private Activity mActivity;

    /**
     * Holds a localized label, not a key: every legacy branch compares it to getString results,
     * and it is also shown as the title and used as the format argument in messages.
     */
    private String mType;


    //radio分组数据
    private String[] options;
    /**
     * Maps each generated radio button view id to its raw option string, so a save sends the
     * stored value rather than the displayed label.
     */
    private SparseArray<String> optionValues = new SparseArray<>();
    private DatePicker datePicker;
    private boolean isSchemaMode = false;
    /**
     * Initial field value from the arguments; for date fields it is a millisecond timestamp in
     * text form.
     */
    private String value;
    private DataSchema schema;
    private Employee employee;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_modify_my_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached before initData and the layout setup, so the later
        // editText.setText already fires onTextChanged and sets the save colour and clear button.
        registerListener();
        initData();

        // The mode flag is only known after initData has read the arguments, so the branch must
        // come after it.
        if (isSchemaMode) {
            setupSchemaLayout();
        } else {
            setupLegacyLayout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground, including after a
        // successful save.
        KeyboardUtils.hideKeyboard(getActivity(), editText);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        saveButton = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        editText = (EditText) view.findViewById(R.id.modify_tel_edit);
        clearButton = (ImageView) view.findViewById(R.id.modify_tel_cancelBtn);
        textLayout = (RelativeLayout) view.findViewById(R.id.rl_modify_text);
        radioLayout = (RelativeLayout) view.findViewById(R.id.rl_radio);
        radioGroup = (RadioGroup) view.findViewById(R.id.rg_select);
        dateLayout = (RelativeLayout) view.findViewById(R.id.rl_date_picker);
        datePicker = (DatePicker) view.findViewById(R.id.dpPicker);
    }

    /**
     * Dereferences the views bound in initViews, so it can only run after that binding.
     */
    private void registerListener() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        editText.addTextChangedListener(new TextWatcher() {
            // 编辑前的文本
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only nickname edits record the previous text; other types leave it null.
                if (getString(R.string.nickname).equals(mType)) {
                    previousText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text greys the save label and hides the clear button; any text restores
                // both. Clearing through the clear button passes through here too.
                if (TextUtils.isEmpty(s)) {
                    saveButton.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
                    clearButton.setVisibility(View.GONE);
                } else {
                    saveButton.setTextColor(getResources().getColor(R.color.common_item_black));
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Any selection turns the save label black, since radio mode starts it grey until
        // something is checked.
        radioGroup.setOnCheckedChangeListener((radioGroup1, checkedId) -> onRadioChecked(radioGroup1, checkedId));
    }

    private void initData() {
        // Without arguments nothing is read, the mode stays legacy, and the layout setup matches
        // none of its branches.
        if (null != getArguments()) {
            isSchemaMode = getArguments().getBoolean("intent_type");
            if (isSchemaMode) {
                schema = (DataSchema) getArguments().getSerializable("intent_data_schema");
                employee = getArguments().getParcelable("intent_data_employee");

            } else {
                mType = getArguments().getString("intent_data_type");
            }
            value = getArguments().getString("intent_data_value");
            prepareOptions();
            // Shown by default; the layout setup hides it again when the initial text is empty.
            clearButton.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Chooses a layout by comparing mType to localized labels. Text types reuse the edit box, sex
     * builds radio buttons, and birthday fills the date picker. The title and save label are set
     * last for every type. value must be non-null for the text and radio branches.
     */
    private void setupLegacyLayout() {
        if (getString(R.string.nickname).equals(mType) ||
                getString(R.string.email).equals(mType) ||
                getString(R.string.tel).equals(mType)) {
            textLayout.setVisibility(View.VISIBLE);
            editText.setText(value);
            // Places the cursor after the existing text.
            editText.setSelection(value.length());
            editText.setHint(getFormattedString(R.string.please_input_modify_info));
            configureInputType();
            if (TextUtils.isEmpty(value)) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
            editText.requestFocus();
            // The keyboard request is posted through the edit text 300 ms later instead of being
            // made inline during setup.
            editText.postDelayed(this::showKeyboard, 300);

        } else if (getString(R.string.sex).equals(mType)) {
            radioLayout.setVisibility(View.VISIBLE);
            saveButton.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
            // Inside this branch the inner sex check always holds. An option equal to the male
            // label is shown as male, and every other option as female.
            for (int i = 0; i < options.length; i++) {
                String option = options[i];
                RadioButton radioButton = new RadioButton(mActivity);

                if(getString(R.string.sex).equals(mType)) {
                    if (getString(R.string.male).equalsIgnoreCase(option)) {
                        radioButton.setText(R.string.male);
                    } else {
                        radioButton.setText(R.string.female);
                    }
                } else {
                    radioButton.setText(option);
                }
                // A RadioButton created without an id gets one generated when added to a
                // RadioGroup, so the id is read only after addView. Checking it after adding lets
                // the group track the selection.
                radioGroup.addView(radioButton);

                // Pre-selects the option whose text matches the current value, ignoring case. With
                // no match, nothing is checked and save stays grey.
                if (value.equalsIgnoreCase(option)) {
                    radioButton.setChecked(true);
                }

                optionValues.put(radioButton.getId(), option);
            }
        } else if (getString(R.string.birthday).equals(mType)) {
            dateLayout.setVisibility(View.VISIBLE);
            saveButton.setTextColor(getResources().getColor(R.color.common_item_black));
            try {
                // Example: the millis for 17 May 1990 format to "1990-05-17", which splits into
                // year 1990, month 5 and day 17. DatePicker months are zero-based, so month - 1
                // passes 4.
                String date = DateUtils.millisToString(Long.parseLong(value), "yyyy-MM-dd");
                String[] split = date.split("-");
                int year = Integer.valueOf(split[0]);
                int month = Integer.valueOf(split[1]);
                int day = Integer.valueOf(split[2]);
                datePicker.init(year, month - 1, day, (view3, year1, monthOfYear, dayOfMonth) -> {
                    //do nothing;
                });
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        mTvTitle.setText(mType);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(getString(R.string.save));
    }

    private void showKeyboard() {
        KeyboardUtils.showKeyboard(mActivity, editText);
    }

    /**
     * Same three layouts as setupLegacyLayout, but the choice uses schema.type. The title comes
     * from KeyboardUtils.getSchemaTitle(schema).
     */
    private void setupSchemaLayout() {

        if (Employee.InfoType.TEXT.equalsIgnoreCase(schema.type) ||
            Employee.InfoType.MOBILE_PHONE.equalsIgnoreCase(schema.type) ||
            Employee.InfoType.EMAIL.equalsIgnoreCase(schema.type) ||
                Employee.InfoType.TEL_PHONE.equalsIgnoreCase(schema.type)) {
            textLayout.setVisibility(View.VISIBLE);
            editText.setText(value);
            editText.setSelection(value.length());
            editText.setHint(getFormattedString(R.string.please_input_modify_info));
            configureInputType();
            if (TextUtils.isEmpty(value)) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
            editText.requestFocus();
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(mActivity, editText);
                }
            }, 300);
        } else if (Employee.InfoType.RADIO.equalsIgnoreCase(schema.type)) {
            radioLayout.setVisibility(View.VISIBLE);
            saveButton.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
            for (int i = 0; i < schema.mOptions.size(); i++) {
                String option = schema.mOptions.get(i);
                RadioButton radioButton = new RadioButton(mActivity);

                // Gender options keep raw "male"/"female" values but show localized labels; any
                // other non-"male" gender option is labelled female. Non-gender options display
                // their raw text.
                if("gender".equalsIgnoreCase(schema.mProperty)) {
                    if ("male".equalsIgnoreCase(option)) {
                        radioButton.setText(R.string.male);
                    } else {
                        radioButton.setText(R.string.female);
                    }
                } else {
                    radioButton.setText(option);
                }
                radioGroup.addView(radioButton);

                if (value.equalsIgnoreCase(option)) {
                    radioButton.setChecked(true);
                }

                optionValues.put(radioButton.getId(), option);
            }
        } else if (Employee.InfoType.DATE.equalsIgnoreCase(schema.type)) {
            dateLayout.setVisibility(View.VISIBLE);
            saveButton.setTextColor(getResources().getColor(R.color.common_item_black));
            try {

                // The split below expects the pattern from DateUtils.getDatePattern to produce
                // year, month and day in that order, separated by dashes.
                String date = DateUtils.millisToString(Long.valueOf(value), DateUtils.getDatePattern(AtworkApplication.baseContext));
                String[] split = date.split("-");
                int year = Integer.valueOf(split[0]);
                int month = Integer.valueOf(split[1]);
                int day = Integer.valueOf(split[2]);
                datePicker.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        //do nothing
                    }
                });

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        mTvTitle.setText(KeyboardUtils.getSchemaTitle(schema));
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(getString(R.string.save));
    }

    /**
     * Legacy sex mode gets the two localized labels. In schema mode, a gender field with no
     * options is given "male" and "female" by writing directly into the shared schema object.
     */
    private void prepareOptions() {
        if (!isSchemaMode && mType.equals(getString(R.string.sex))) {
            options = new String[]{getString(R.string.male), getString(R.string.female)};

        } else {

            if (isSchemaMode && "gender".equalsIgnoreCase(schema.mProperty) && CollectionUtils.isEmpty(schema.mOptions)) {
                schema.mOptions = new ArrayList<>();
                schema.mOptions.add("male");
                schema.mOptions.add("female");
            }


        }
    }

    /**
     * Nickname changes go through updateUserName and return early. Every other type sets one field
     * on the request and calls updateUserInfo. Both paths dismiss the dialog in either callback,
     * and success also hides the keyboard and finishes.
     */
    private void updateLegacyInfo(String newInfo) {
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.setMessage(getFormattedString(R.string.updating_contact_info));
        progressDialog.show();

        UserUpdateRequest userUpdateRequest = new UserUpdateRequest();
        if (getString(R.string.nickname).equals(mType)) {
            userUpdateRequest.name = newInfo;

            UserManager.getInstance().updateUserName(mActivity, mType, userUpdateRequest, new UserApi.UserUpdateCallback() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    progressDialog.dismiss();
                    ErrorHandleUtil.handleError(errorCode, errorMsg);
                }

                @Override
                public void success() {
                    progressDialog.dismiss();
                    ToastUtil.showToast(getFormattedString(R.string.update_contact_info_success));
                    KeyboardUtils.hideKeyboard(getActivity(), editText);
                    finish();
                }
            });
            return;
        }
        if (getString(R.string.tel).equals(mType)) {
            userUpdateRequest.tel = newInfo;
        }
        if (getString(R.string.email).equals(mType)) {
            userUpdateRequest.email = newInfo;
        }
        // newInfo here is the millisecond string built by saveLegacyValue.
        if (getString(R.string.birthday).equals(mType)) {
            userUpdateRequest.birthday = Long.valueOf(newInfo);
        }

        if (getString(R.string.sex).equals(mType)) {
            // Converts the localized radio label back to the "male"/"female" value sent in the
            // request; a label matching neither leaves gender unset.
            if (getString(R.string.male).equalsIgnoreCase(newInfo)) {
                userUpdateRequest.gender = "male";
            }
            if (getString(R.string.female).equalsIgnoreCase(newInfo)) {
                userUpdateRequest.gender = "female";
            }
        }

        UserManager.getInstance().updateUserInfo(getActivity(), mType, userUpdateRequest, new UserApi.UserUpdateCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                progressDialog.dismiss();
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }

            @Override
            public void success() {
                progressDialog.dismiss();
                ToastUtil.showToast(getFormattedString(R.string.update_contact_info_success));
                KeyboardUtils.hideKeyboard(getActivity(), editText);
                finish();
            }
        });
    }

    /**
     * Returns before showing any dialog if the employee or schema argument was missing. Otherwise
     * EmployeeManager builds the update payload from the employee, schema and new value, and it is
     * sent under the employee's orgCode and id.
     */
    private void updateEmployeeInfo(String newInfo) {
        if (employee == null || schema == null) {
            return;
        }
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.setMessage(getFormattedString(R.string.updating_contact_info));
        progressDialog.show();
        String updateParamString = EmployeeManager.getInstance().buildUpdateInfo(employee, schema, newInfo);
        EmployeeApi.getInstance().updateEmployee(mActivity, employee.orgCode, employee.id, updateParamString, new EmployeeApi.EmployeeUpdateCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                progressDialog.dismiss();
                // A generic modify-failed toast appears only when handleEmployeeError returns
                // false.
                if (!ErrorHandleUtil.handleEmployeeError(errorCode, errorMsg)) {
                    ToastUtil.showToast(getFormattedString(R.string.ModifyEmployee_common));
                }
            }

            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                ToastUtil.showToast(getFormattedString(R.string.update_contact_info_success));
                KeyboardUtils.hideKeyboard(getActivity(), editText);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_common_back:
                KeyboardUtils.hideKeyboard(mActivity, editText);
                finish();
                break;
            case R.id.title_bar_common_right_text:
                if (isSchemaMode) {
                    saveSchemaValue();
                } else {
                    saveLegacyValue();
                }
                break;
            // Emptying the text triggers the watcher, which greys save and hides this button.
            case R.id.modify_tel_cancelBtn:
                editText.setText("");
                break;
        }
    }

    /**
     * Text types reject empty input. Nicknames are also limited to maxNicknameLength and rejected
     * if they contain emoji. Sex requires a checked button, and birthday reads the picker. Each
     * rejection shows a toast and returns without calling updateLegacyInfo.
     */
    private void saveLegacyValue() {
        String newInfo = "";
        if (getString(R.string.nickname).equals(mType) || getString(R.string.email).equals(mType) || getString(R.string.tel).equals(mType)) {
            //非空验证
            newInfo = editText.getText().toString();
            if (TextUtils.isEmpty(newInfo)) {
                ToastUtil.showToast(getFormattedString(R.string.please_input_modify_info));
                return;
            }

            if (getString(R.string.nickname).equals(mType)) {
                if (StringUtils.getCharLength(newInfo) > maxNicknameLength) {
                    ToastUtil.showToast(getString(R.string.nickname_too_long));
                    return;
                }
                //表情检验
                if (ChatInteractionManager.containsEmoji(newInfo)) {
                    ToastUtil.showToast(getString(R.string.not_support_emoji));
                    return;
                }
            }

        } else if (getString(R.string.sex).equals(mType)) {
            int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when no button in the group is checked.
            if (-1 == checkedRadioButtonId) {
                ToastUtil.showToast(getFormattedString(R.string.please_radio_modify_info));
                return;
            }
            newInfo = optionValues.get(checkedRadioButtonId);
        } else if (getString(R.string.birthday).equals(mType)) {
            // Calendar.getInstance starts at the current moment, and set changes only year, month
            // and day. The stored millis therefore carry the current time of day, so picking 17
            // May 1990 at 14:30 gives 17 May 1990 14:30 local time.
            Calendar calendar = Calendar.getInstance();

            calendar.set(datePicker.getYear(),
                    datePicker.getMonth(),
                    datePicker.getDayOfMonth());

            newInfo = String.valueOf(calendar.getTimeInMillis());
        }

        updateLegacyInfo(newInfo);
    }

    /**
     * Mirrors saveLegacyValue, but for text types it runs the format check in isValidInput instead
     * of the nickname rules. A schema type matching no branch passes an empty string to
     * updateEmployeeInfo.
     */
    private void saveSchemaValue() {
        String newInfo = "";
        if (Employee.InfoType.TEXT.equalsIgnoreCase(schema.type) ||
            Employee.InfoType.MOBILE_PHONE.equalsIgnoreCase(schema.type) ||
            Employee.InfoType.EMAIL.equalsIgnoreCase(schema.type) ||
                Employee.InfoType.TEL_PHONE.equalsIgnoreCase(schema.type)) {
            //非空验证
            newInfo = editText.getText().toString();
            if (TextUtils.isEmpty(newInfo)) {
                ToastUtil.showToast(getFormattedString(R.string.please_input_modify_info));
                return;
            }

            if(!isValidInput(newInfo)) {
                ToastUtil.showToast(getFormattedString(R.string.please_input_right_form));
                return;
            }

        } else if (Employee.InfoType.RADIO.equalsIgnoreCase(schema.type)) {
            int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
            if (-1 == checkedRadioButtonId) {
                ToastUtil.showToast(getFormattedString(R.string.please_radio_modify_info));
                return;
            }
            newInfo = optionValues.get(checkedRadioButtonId);
        } else if (Employee.InfoType.DATE.equalsIgnoreCase(schema.type)) {
            Calendar calendar = Calendar.getInstance();

            calendar.set(datePicker.getYear(),
                    datePicker.getMonth(),
                    datePicker.getDayOfMonth());

            newInfo = String.valueOf(calendar.getTimeInMillis());
        }
        updateEmployeeInfo(newInfo);
    }

    @Override
    protected boolean onBackPressed() {
        // Ends the host activity directly with a left-to-right slide transition, then returns
        // false.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        return false;
    }

    private void onRadioChecked(RadioGroup group, int checkedId) {
        saveButton.setTextColor(getResources().getColor(R.color.common_item_black));
    }

    /**
     * Fills the resource's format argument with the field name: the schema title in schema mode,
     * or the mType label otherwise.
     */
    private String getFormattedString(int resId) {
        if (isSchemaMode) {
            return mActivity.getString(resId, KeyboardUtils.getSchemaTitle(schema));

        } else {
            return mActivity.getString(resId, mType);

        }
    }

    /**
     * Mobile and telephone fields share the phone-number check, and email uses the email check.
     * Plain text and any other type are always accepted.
     */
    private boolean isValidInput(final String input) {
        if(Employee.InfoType.MOBILE_PHONE.equalsIgnoreCase(schema.type)) {
            return ChatInteractionManager.getDefaultInstance().isPhoneNumber(input);
        } else if(Employee.InfoType.TEL_PHONE.equalsIgnoreCase(schema.type)) {
            return ChatInteractionManager.getDefaultInstance().isPhoneNumber(input);
        } else if(Employee.InfoType.EMAIL.equalsIgnoreCase(schema.type)) {
            return ChatInteractionManager.getDefaultInstance().isEmail(input);
        } else {
            return true;
        }
    }

    /**
     * Restricts phone input to digits and dashes for the legacy tel type and the schema mobile and
     * telephone types. Every other type keeps the edit box's default input settings.
     */
    private void configureInputType() {
        if(!isSchemaMode && getString(R.string.tel).equals(mType)) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));

        } else if(isSchemaMode && (Employee.InfoType.MOBILE_PHONE.equalsIgnoreCase(schema.type) ||
                                   Employee.InfoType.TEL_PHONE.equalsIgnoreCase(schema.type))) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
        }
    }
}

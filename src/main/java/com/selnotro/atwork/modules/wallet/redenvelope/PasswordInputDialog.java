/*
 * Shows a full-screen payment password prompt whose texts depend on an action code: balance and
 * transaction actions show the amount, and change-mobile hides it. Callers set the action with
 * setData, which goes through the fragment arguments. They set the done listener with
 * setOnPasswordInputDoneListener, which is handed to PayPsdInputView when the view is created.
 * Once the view exists the input gets focus and the soft keyboard opens 300 ms later. Root and
 * back clicks both close through dismiss, which hides the keyboard first.
 */
package com.selnotro.atwork.modules.wallet.redenvelope;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.BaseDialogFragment;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtil;
import com.selnotro.atwork.modules.wallet.component.PayPsdInputView;
import com.selnotro.atwork.utils.KeyboardUtils;

public class PasswordInputDialog extends BaseDialogFragment {


    /**
     * ACTION_CHANGE_MOBILE has no initializer and so is 0, which is also what getInt returns for a
     * missing ARG_ACTION and the default of the action field. These constants are static but not
     * final.
     */
    public static  class ActionType {
        public static int ACTION_BALANCE = 1;

        public static int ACTION_CHANGE_MOBILE;

        public static int ACTION_TRANSACTION_INFO = 2;
    }

    public static String ARG_ACTION = "DATA_ACTION";
    public static String ARG_MONEY = "DATA_MONEY";
    public static String ARG_TRANSACTION_DISPLAY_NAME = "DATA_TRANSACTION_DISPLAY_NAME";


    private int action;
    private String money;
    private String transactionDisplayName;

    private FrameLayout rootLayout;

    private ImageView backButton;

    private PayPsdInputView payPsdInputView;

    private TextView payTipView;

    private LinearLayout moneyAreaLayout;

    private TextView giveMoneyView;

    private TextView transactionInfoView;


    /**
     * Read only once, in registerListener during onCreateView, so setOnPasswordInputDoneListener
     * must be called before the view is created; a later call does not reach payPsdInputView.
     */
    private PayPsdInputView.OnPasswordInputDoneListener passwordInputDoneListener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, android.R.style.Theme_Holo_Light_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_input_pay_password, null);

        bindViews(view);
        registerListener();
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent_70);

        initData();
        updateView();

        payPsdInputView.requestFocus();

        payPsdInputView.postDelayed(this::showKeyboard, 300);

    }


    private void showKeyboard() {
        KeyboardUtils.showKeyboard(getActivity(), payPsdInputView);
    }

    private void bindViews(View view) {

        rootLayout = view.findViewById(R.id.fl_root);

        backButton =view.findViewById(R.id.iv_back);

        payPsdInputView = view.findViewById(R.id.v_input_pay);

        payTipView = view.findViewById(R.id.tv_pay_tip);

        moneyAreaLayout = view.findViewById(R.id.ll_money_area);

        giveMoneyView = view.findViewById(R.id.tv_give_money);

        transactionInfoView = view.findViewById(R.id.tv_transaction_info);

    }

    private void registerListener() {
        rootLayout.setOnClickListener(this::onRootClick);

        backButton.setOnClickListener(this::onBackClick);

        payPsdInputView.setOnPasswordInputDoneListener(passwordInputDoneListener);

    }

    private void onRootClick(View view) {
        dismiss();
    }

    private void onBackClick(View view) {
        dismiss();
    }


    /**
     * Values go into the arguments Bundle and are read back by initData in onViewCreated, so this
     * must be called before the dialog is shown.
     */
    public void setData(int action, String money, String transactionDisplayName) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_ACTION, action);
        bundle.putString(ARG_MONEY, money);
        bundle.putString(ARG_TRANSACTION_DISPLAY_NAME, transactionDisplayName);

        setArguments(bundle);
    }


    /**
     * Without arguments the fields keep their defaults: action 0, which matches
     * ACTION_CHANGE_MOBILE, and null strings.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if(null != bundle) {
            action = bundle.getInt(ARG_ACTION);
            money = bundle.getString(ARG_MONEY);
            transactionDisplayName = bundle.getString(ARG_TRANSACTION_DISPLAY_NAME);
        }
    }

    /**
     * Balance and transaction actions both fill the tip with an empty argument and show the
     * amount. Only the transaction action adds the info line, and only for a non-empty
     * transactionDisplayName; otherwise the layout's text remains. An action matching none of the
     * three leaves every view as inflated.
     */
    private void updateView() {
        if(ActionType.ACTION_BALANCE == action) {
            payTipView.setText(getString(R.string.pay_balance_by, ""));
            giveMoneyView.setText(money);

            moneyAreaLayout.setVisibility(View.VISIBLE);
        } else if (ActionType.ACTION_CHANGE_MOBILE == action) {


            payTipView.setText(getString(R.string.changing_mobile));

            moneyAreaLayout.setVisibility(View.GONE);
        } else if (ActionType.ACTION_TRANSACTION_INFO == action) {
            payTipView.setText(getString(R.string.pay_balance_by, ""));
            giveMoneyView.setText(money);

            moneyAreaLayout.setVisibility(View.VISIBLE);

            if(!StringUtils.isEmpty(transactionDisplayName)) {
                transactionInfoView.setText(getString(R.string.transaction_info,transactionDisplayName));
            }
        }
    }



    public void setOnPasswordInputDoneListener(PayPsdInputView.OnPasswordInputDoneListener onPasswordInputDoneListener) {
        this.passwordInputDoneListener = onPasswordInputDoneListener;
    }

    @Override
    protected void changeStatusBar(View rootView) {
        StatusBarUtil.setWindowStatusBarColor((ViewGroup) rootView, getDialog().getWindow(), ContextCompat.getColor(AtworkApplication.baseContext,R.color.transparent_70));
    }

    @Override
    public void dismiss() {
        KeyboardUtils.hideSoftInput(getActivity(), payPsdInputView);
        super.dismiss();
    }


}

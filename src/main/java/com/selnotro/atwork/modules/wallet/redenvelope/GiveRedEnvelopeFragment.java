/*
 * Drives the screen for sending a red envelope from the wallet balance, either to one user or to
 * one or several discussions. Setup wires listeners, reads the arguments into source type, mode
 * and rule, lays out the views, and then fetches wallet info. Every edit to the count or money
 * field reformats the amount, recolors the shown total and re-checks the give button against the
 * count, amount and balance limits. Tapping give checks the per-envelope minimum, asks for the pay
 * password and sends a normal or multi-discussion request. A multi send finishes on its callback,
 * while a normal send finishes only when a local broadcast names its delivery id.
 */
package com.selnotro.atwork.modules.wallet.redenvelope;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.discussion.DiscussionAsyncNetService;
import com.selnotro.atwork.api.sdk.wallet.request.MultiRedEnvelopeRequest;
import com.selnotro.atwork.api.sdk.wallet.request.NormalRedEnvelopeRequest;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.editText.NumberRangeFilter;
import com.selnotro.atwork.infrastructure.model.SourceInfo;
import com.selnotro.atwork.infrastructure.model.SourceType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.utils.ViewUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.util.WalletHelper;
import com.selnotro.atwork.modules.wallet.service.WalletApi;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.EditTextUtil;
import com.selnotro.atwork.utils.KeyboardUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class GiveRedEnvelopeFragment extends BaseFragment {

    private RelativeLayout titleBar;

    private TextView mTvTitle;

    private ImageView backIcon;

    private ScrollView scrollView;

    private LinearLayout contentLayout;

    private LinearLayout typeLayout;

    private TextView ruleTipText;

    private RelativeLayout countLayout;

    private RelativeLayout moneyLayout;

    private TextView memberCountText;

    private TextView moneyLabelText;

    private TextView normalTypeText;

    private TextView luckyTypeText;

    private TextView countHintText;

    private TextView moneyHintText;

    private EditText countEdit;

    private EditText moneyEdit;

    private EditText congratulationsEdit;

    private TextView moneyUnitText;

    private TextView moneyText;

    private TextView giveButton;

    private TextView balanceText;

    private TextView unitMoneyLabel;

    private TextView unitGeLabel;

    private TextView rollbackTipText;

    /**
     * Comes from the arguments and supplies the source id, domain id and name for normal sends.
     * When the bundle lacks it, initData treats the screen as a discussion source.
     */
    private SourceInfo sourceInfo;

    /**
     * Stays USER only when there is no arguments bundle at all. It decides whether the count
     * field, the type switch and the per-envelope count are used.
     */
    private SourceType sourceType = SourceType.USER;

    private GiveRedEnvelopeActivity.Mode mode = GiveRedEnvelopeActivity.Mode.NORMAL;

    /**
     * Read from the arguments and used only in MULTI_DISCUSSIONS mode. Its size multiplies the
     * displayed total and labels the member-count text.
     */
    private List<Discussion> discussionList;

    private LoadingDialog progressDialog;

    /**
     * Starts empty and is filled lazily from the stored settings by getWalletInfo, then replaced
     * by the fetched value. Its balance is compared against the amount times 100 and rounded, so
     * it is held in cents.
     */
    private WalletInfo walletInfo;

    /**
     * Holds the previous network amount (without the multi-discussion factor). checkBalanceLimit
     * uses it to toast only when the amount grows.
     */
    private double lastMoney;

    /**
     * Holds the previous count so checkCountLimit toasts only when the count grows past the limit.
     */
    private double lastCount;

    /**
     * Set only when a normal send succeeds. The receiver compares its deliveryId with the ids in
     * the broadcast before finishing.
     */
    private RedEnvelopeChatMessage redEnvelopeMessage;

    /**
     * Set to RANDOM for discussions and EQUIVALENT otherwise by initData, and changed by the two
     * type tabs. Under EQUIVALENT the money field is per envelope; under RANDOM it is the total.
     */
    private RedEnvelopeRule mRedEnvelopeRule;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_give_red_envelope, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners go in first, but initViewStates must follow initData because it reads
        // sourceType, mode and the rule that initData sets.
        registerListener();

        registerBroadcast();

        initData();

        initViewStates();

        // Shows the cached balance right away. loadWalletInfo refreshes it once the fetch returns.
        updateBalanceText();

        loadWalletInfo();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with registerBroadcast in onViewCreated, so the receiver lives only as long as the
        // view.
        unregisterBroadcast();

    }

    /**
     * Uses the progressDialog built in initViews. Both outcomes dismiss it and redraw the balance;
     * on failure the text falls back to whatever getWalletInfo already holds.
     */
    private void loadWalletInfo() {
        progressDialog.show(false);
        WalletApi.fetchWalletInfo(new ApiCallback2() {
            @Override
            public void onSuccess(Object data) {
                handleWalletInfo((WalletInfo) data);

            }

            // A plain helper inside the callback rather than an override. It replaces walletInfo,
            // so later limit checks use the fresh balance.
            public void handleWalletInfo(WalletInfo newInfo) {
                progressDialog.dismiss();

                walletInfo = newInfo;

                updateBalanceText();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                progressDialog.dismiss();

                ErrorHandleUtil.handleError(errorCode, errorMsg);

                updateBalanceText();
            }
        });
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // Only this action is delivered to the receiver. The sender's action must match this
        // string exactly.
        intentFilter.addAction("ACTION_RED_ENVELOPE_SEND_SUCCESSFULLY");
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(receiver, intentFilter);
    }

    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_RED_ENVELOPE_SEND_SUCCESSFULLY".equals(intent.getAction())) {

                List<String> msgIds = intent.getStringArrayListExtra("DATA_MSG_IDS");
                // Broadcasts are ignored until a normal send has stored redEnvelopeMessage. Multi
                // sends never set it, because they finish straight from their own callback.
                if (redEnvelopeMessage != null && msgIds.contains(redEnvelopeMessage.deliveryId)) {
                    onSendSuccess();
                }

            }
        }
    };

    /**
     * Builds start, body and end tips into one string and colors only the body. For example, with
     * a start tip of 5 chars and a body of 8, the span covers indices 5 to 13. indexOf(startTip)
     * is 0 because the full string begins with startTip.
     */
    private void updateBalanceText() {
        String moneyUnit = WalletHelper.getMoneyUnit();

        String startTip = getStrings(R.string.use_balance_give_start);
        String endTip = getStrings(R.string.use_balance_give_end);
        // The body is filled with an empty first argument, the formatted balance and the money
        // unit.
        String target = getStrings(R.string.use_balance_give_body, "", WalletHelper.formatMoney(getWalletInfo().balance), moneyUnit);

        String full = startTip + target + endTip;
        int start = full.indexOf(startTip) + startTip.length();
        int end = start + target.length();
        SpannableString spannableString = new SpannableString(full);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(AtworkApplication.baseContext, R.color.common_blue_bg));
        spannableString.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        balanceText.setText(spannableString);
    }

    @Override
    protected void initViews(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.sv_content);

        contentLayout = (LinearLayout) view.findViewById(R.id.ll_main_content);

        titleBar = (RelativeLayout) view.findViewById(R.id.v_title_bar_common);

        backIcon = (ImageView) view.findViewById(R.id.title_bar_common_back);

        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);

        typeLayout = (LinearLayout) view.findViewById(R.id.ll_select_red_envelope_type);

        ruleTipText = (TextView) view.findViewById(R.id.tv_red_envelope_rule_tip);

        countLayout = (RelativeLayout) view.findViewById(R.id.rl_input_give_count);

        moneyLayout = (RelativeLayout) view.findViewById(R.id.rl_input_money);

        memberCountText = (TextView) view.findViewById(R.id.tv_discussion_member_count);

        moneyLabelText = (TextView) view.findViewById(R.id.tv_label_give_red_envelope_money);

        normalTypeText = (TextView) view.findViewById(R.id.tv_normal_red_envelope_type);

        luckyTypeText = (TextView) view.findViewById(R.id.tv_lucky_red_envelope_type);

        countHintText = (TextView) view.findViewById(R.id.tv_input_envelope_count_hint);

        moneyHintText = (TextView) view.findViewById(R.id.tv_input_envelope_money_hint);

        moneyEdit = (EditText) view.findViewById(R.id.et_input_envelope_money);

        countEdit = (EditText) view.findViewById(R.id.et_input_envelope_count);

        congratulationsEdit = (EditText) view.findViewById(R.id.et_input_congratulations);

        moneyUnitText = (TextView) view.findViewById(R.id.tv_give_money_unit);

        moneyText = (TextView) view.findViewById(R.id.tv_give_money);

        giveButton = (TextView) view.findViewById(R.id.tv_give);

        balanceText = (TextView) view.findViewById(R.id.tv_balance_area);

        unitMoneyLabel = (TextView) view.findViewById(R.id.tv_label_give_unit_money);

        unitGeLabel = (TextView) view.findViewById(R.id.tv_label_give_unit_ge);

        rollbackTipText = (TextView) view.findViewById(R.id.tv_rollback_tip);

        // Used by loadWalletInfo and by both send paths; onSendSuccess and onSendError dismiss it.
        progressDialog = new LoadingDialog(getActivity());
    }

    /**
     * Without a bundle, sourceType stays USER and the rule becomes EQUIVALENT. A bundle without
     * source info yields DISCUSSION, and a missing mode falls back to NORMAL.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            sourceInfo = bundle.getParcelable("DATA_SOURCE_INFO");

            mode = (GiveRedEnvelopeActivity.Mode) bundle.getSerializable("DATA_MODE");
            if (mode == null) {
                mode = GiveRedEnvelopeActivity.Mode.NORMAL;
            }

            discussionList = bundle.getParcelableArrayList("DATA_DISCUSSION_LIST");

            if (sourceInfo != null) {
                sourceType = sourceInfo.mSourceType;
            } else {
                sourceType = SourceType.DISCUSSION;
            }
        }
        // Discussions start on the random rule. Users always get EQUIVALENT, since setupTypeArea
        // hides the type switch for them.
        if (SourceType.DISCUSSION == sourceType) {
            mRedEnvelopeRule = RedEnvelopeRule.RANDOM;
        } else {
            mRedEnvelopeRule = RedEnvelopeRule.EQUIVALENT;
        }
    }

    private void initViewStates() {
        backIcon.setImageResource(R.mipmap.icon_back_white);
        titleBar.setBackgroundColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.wallet_light_red));

        mTvTitle.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.white));
        mTvTitle.setText(R.string.give_red_envelope);

        unitMoneyLabel.setText(WalletHelper.getMoneyUnit());

        setupTypeArea();

        // Runs after setupTypeArea so the rule tip text is set on a view already made visible or
        // gone.
        updateRedEnvelopeTypeUi();
        adjustRollbackTip();


        focusInput();

        // The inputs are empty here, so the total formats to 0.00 and the button starts disabled.
        refreshGiveButton();
    }

    /**
     * 根据来源类型让对应的输入框获取焦点
     */
    private void focusInput() {

        if (SourceType.DISCUSSION == sourceType) {
            countEdit.requestFocus();
        } else if (SourceType.USER == sourceType) {
            moneyEdit.requestFocus();
        }

    }

    /**
     * Runs once, on the first pre-draw of the scroll view. When the content fits without
     * scrolling, a top margin pushes the rollback tip toward the bottom. The tip is then shown and
     * the listener removed. Returning false cancels this frame, so the next frame is drawn with
     * the new margin.
     */
    private void adjustRollbackTip() {
        ViewTreeObserver viewTreeObserver = scrollView.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!canScroll()) {
                    // The gap is the value from a_2.dz minus the content, title bar and tip
                    // heights and 50dp. Only a positive gap is applied, so the tip never overlaps
                    // the content.
                    int gap = com.fsck.k9.activity.setup.a_2.dz(AtworkApplication.baseContext)
                            - contentLayout.getHeight()
                            - titleBar.getHeight()
                            - ViewUtils.getViewHeight(rollbackTipText)
                            - DensityUtil.dip2px(AtworkApplication.baseContext, 50);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rollbackTipText.getLayoutParams();
                    if (gap > 0) {
                        layoutParams.setMargins(0, gap, 0, 0);
                        rollbackTipText.setLayoutParams(layoutParams);
                    }
                }

                rollbackTipText.setVisibility(View.VISIBLE);
                ViewTreeObserver viewTreeObserver = scrollView.getViewTreeObserver();
                viewTreeObserver.removeOnPreDrawListener(this);

                return false;
            }
        });

    }

    /**
     * True only when the first child is taller than the scroll view. With no child it reports
     * false.
     */
    public boolean canScroll() {
        View child = scrollView.getChildAt(0);
        if (child != null) {
            int childHeight = child.getHeight();
            return scrollView.getHeight() < childHeight;
        }
        return false;
    }

    /**
     * 设置红包数量部分ui
     */
    private void setupTypeArea() {
        // Discussions show the type tabs, rule tip, count row and member-count text. NORMAL mode
        // queries the discussion to show its member count, while MULTI_DISCUSSIONS shows how many
        // discussions were picked. Any other source hides these, so the count field stays empty.
        switch (sourceType) {
            case DISCUSSION:
                typeLayout.setVisibility(View.VISIBLE);
                ruleTipText.setVisibility(View.VISIBLE);
                countLayout.setVisibility(View.VISIBLE);
                memberCountText.setVisibility(View.VISIBLE);
                if (GiveRedEnvelopeActivity.Mode.NORMAL == mode) {
                    DiscussionManager.getInstance().queryDiscussion(AtworkApplication.baseContext, sourceInfo.mSourceId, new DiscussionAsyncNetService.DiscussionCallback2() {
                        @Override
                        public void onSuccess(@NonNull Discussion discussion) {
                            memberCountText.setText(getStrings(R.string.discussion_member_count_tip, discussion.mMemberList.size()));
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            ErrorHandleUtil.handleError(errorCode, errorMsg);
                        }
                    });
                } else if (GiveRedEnvelopeActivity.Mode.MULTI_DISCUSSIONS == mode) {
                    memberCountText.setText(getStrings(R.string.select_discussion_tip, discussionList.size()));
                }

                break;
            default:
                typeLayout.setVisibility(View.GONE);
                ruleTipText.setVisibility(View.GONE);
                countLayout.setVisibility(View.GONE);
                memberCountText.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Highlights the chosen tab and relabels the money field. EQUIVALENT labels it per envelope
     * and RANDOM labels it as the sum, matching how formatMoney treats the input.
     */
    private void updateRedEnvelopeTypeUi() {
        switch (mRedEnvelopeRule) {
            case EQUIVALENT:
                ruleTipText.setText(R.string.give_normal_red_envelope_tip);
                moneyLabelText.setText(R.string.give_red_envelope_money_per);
                normalTypeText.setBackgroundResource(R.drawable.shape_normal_red_envelope_bg_red);
                normalTypeText.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.white));
                luckyTypeText.setBackgroundResource(R.drawable.shape_lucky_red_envelope_bg_white);
                luckyTypeText.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.wallet_light_red));
                break;
            case RANDOM:
                ruleTipText.setText(R.string.give_lucky_red_envelope_tip);
                moneyLabelText.setText(R.string.give_red_envelope_money_sum);
                normalTypeText.setBackgroundResource(R.drawable.shape_normal_red_envelope_bg_white);
                normalTypeText.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.wallet_light_red));
                luckyTypeText.setBackgroundResource(R.drawable.shape_lucky_red_envelope_bg_red);
                luckyTypeText.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.white));
                break;
        }
    }

    /**
     * Grays the shown total when the money field is empty or parses to zero, such as "0.00".
     * Otherwise the total uses the normal text color.
     */
    private void refreshMoneyTextColor() {
        if (StringUtils.isEmpty(moneyEdit.getText().toString())) {
            setMoneyTextGray();
            return;
        }
        if (0d == Double.valueOf(moneyEdit.getText().toString())) {
            setMoneyTextGray();
            return;
        }
        setMoneyTextNormal();
    }

    /**
     * The button is enabled only when every check passes. For discussions the count must be from 1
     * to maxRedEnvelopeCount. The displayed total must be nonzero, no more than
     * maxRedEnvelopeAmount, and no more than the balance in cents. For example, 2.50 per envelope,
     * 4 envelopes under EQUIVALENT and 3 discussions give 30.00, which needs a balance of at least
     * 3000. A count or amount that fails to parse also disables it.
     */
    private void refreshGiveButton() {
        try {
            if (SourceType.DISCUSSION == sourceType) {
                int count = getEnvelopeCount();
                if (count <= 0) {
                    disableGiveButton();
                    return;
                }

                if (AppConfig.maxRedEnvelopeCount < count) {
                    disableGiveButton();
                    return;
                }
            }

            double money = Double.valueOf(getInputMoney(false));
            if (0d == money) {
                disableGiveButton();
                return;
            }
            if (AppConfig.maxRedEnvelopeAmount < money) {
                disableGiveButton();
                return;
            }
            if (getWalletInfo().balance < Math.round(money * 100)) {
                disableGiveButton();
                return;
            }
            enableGiveButton();
        } catch (NumberFormatException e) {
            disableGiveButton();
            e.printStackTrace();
        }
    }

    private void enableGiveButton() {
        giveButton.setAlpha(1);
        giveButton.setEnabled(true);
    }

    private void disableGiveButton() {
        giveButton.setAlpha(0.5f);
        giveButton.setEnabled(false);
    }

    private void setMoneyTextNormal() {
        moneyUnitText.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.common_text_color));
        moneyText.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.common_text_color));
    }

    private void setMoneyTextGray() {
        moneyUnitText.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.common_gray_bg));
        moneyText.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.common_gray_bg));
    }


    private void registerListener() {
        // Caps the congratulations text, passing 40 and the limit hint message to EditTextUtil.
        EditTextUtil.setLimit(congratulationsEdit, 40, true, getStrings(R.string.red_envelope_congratulations_hint_limit));

        // Returning false lets the touch still scroll after the keyboard is hidden.
        scrollView.setOnTouchListener((view, motionEvent) -> {
            KeyboardUtils.hideKeyboard(getActivity());
            return false;
        });

        backIcon.setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(getActivity());
            onBackPressed();
        });

        // Switching rule clears both inputs, because the money figure changes meaning between
        // per-envelope and total.
        normalTypeText.setOnClickListener(v -> {
            mRedEnvelopeRule = RedEnvelopeRule.EQUIVALENT;
            updateRedEnvelopeTypeUi();
            clearInputs();
        });

        luckyTypeText.setOnClickListener(v -> {
            mRedEnvelopeRule = RedEnvelopeRule.RANDOM;
            updateRedEnvelopeTypeUi();
            clearInputs();
        });

        countEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(s.toString())) {
                    countHintText.setVisibility(View.VISIBLE);
                } else {
                    countHintText.setVisibility(View.GONE);
                }

                // A new count changes the EQUIVALENT total (per envelope times count), so the
                // shown money is recomputed from the current money text.
                updateMoney(moneyEdit.getText().toString());

                checkMoneyLimit();
            }
        });

        // Restricts the count field with NumberRangeFilter from 0 to Integer.MAX_VALUE.
        countEdit.setFilters(new InputFilter[]{new NumberRangeFilter(0, Integer.MAX_VALUE)});

        countHintText.setOnClickListener(view -> KeyboardUtils.showKeyboard(mActivity, countEdit));

        countLayout.setOnClickListener(v -> KeyboardUtils.showKeyboard(mActivity, countEdit));

        moneyEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String money = s.toString();
                Logger.e("afterTextChanged -> " + money);

                // 补全开头的小数点, 并限制小数点后最多两位
                int dotIndex = money.indexOf(".");
                if (dotIndex == 0) {
                    money = "0" + money;
                } else if (dotIndex > 0) {
                    int aferDotCount = money.length() - dotIndex - 1;

                    if (2 < aferDotCount) {
                        money = money.substring(0, dotIndex + 2 + 1);
                    }

                }

                if (!moneyEdit.getText().toString().equals(money)) {
                    // The watcher is detached during setText so the rewrite does not trigger
                    // itself again. The cursor is then moved to the end.
                    moneyEdit.removeTextChangedListener(this);
                    moneyEdit.setText(money);
                    moneyEdit.setSelection(money.length());
                    moneyEdit.addTextChangedListener(this);

                }

                if (StringUtils.isEmpty(money)) {
                    moneyHintText.setVisibility(View.VISIBLE);
                } else {
                    moneyHintText.setVisibility(View.GONE);
                }

                updateMoney(money);

                // Toasts when the new amount exceeds the balance or the per-send maximum. The
                // button state itself was already refreshed by updateMoney.
                checkBalanceLimit();
            }
        });

        moneyHintText.setOnClickListener(view -> {
            KeyboardUtils.showKeyboard(mActivity, moneyEdit);
        });

        moneyLayout.setOnClickListener(view -> KeyboardUtils.showKeyboard(mActivity, moneyEdit));

        giveButton.setOnClickListener(v -> {
            // A total too small to give each envelope at least one cent shows a warning and stops
            // before the password dialog.
            if (checkPerEnvelopeMoney()) {
                return;
            }

            showPasswordDialog();

        });
    }

    /**
     * setText fires the watchers. The explicit updateMoney("") also resets the shown total to
     * 0.00, which leaves the button disabled.
     */
    private void clearInputs() {
        countEdit.setText("");
        moneyEdit.setText("");
        updateMoney("");
    }

    /**
     * The single path from an edit to the screen: it formats the display total, recolors it and
     * re-evaluates the give button.
     */
    private void updateMoney(String money) {
        String showMoneyString = formatMoney(money, false);

        moneyText.setText(showMoneyString);

        refreshMoneyTextColor();

        refreshGiveButton();
    }

    /**
     * Integer-divides the network total in cents by the envelope count; users count as 1. For
     * example, 0.05 under RANDOM with 10 envelopes gives 5 / 10 = 0, which warns. Under
     * EQUIVALENT, 0.01 per envelope times 10 gives 10 / 10 = 1, which passes.
     */
    private boolean checkPerEnvelopeMoney() {
        int count = 0;
        if (SourceType.DISCUSSION == sourceType) {
            count = getEnvelopeCount();
        } else if (SourceType.USER == sourceType) {
            count = 1;
        }

        long perEnvelopeMoney = getAmountInCents(true) / count;

        if (perEnvelopeMoney < 1) {
            new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                    .setMessage(getStrings(R.string.input_give_red_envelope_per_money_warn, WalletHelper.getMoneyUnit()))
                    .show();
            return true;
        }

        return false;
    }


    /**
     * Runs on count changes. Past the count limit it only records the current total in lastMoney,
     * so a later amount check compares against it. Otherwise it rechecks the balance, since the
     * EQUIVALENT total moves with the count.
     */
    private void checkMoneyLimit() {
        if (checkCountLimit()) {
            lastMoney = Double.valueOf(getInputMoney(true));
            return;
        }

        checkBalanceLimit();
    }


    /**
     * 检测输入金额是否超过余额或单次金额上限
     *
     * @return 是否超过限制
     */
    private boolean checkBalanceLimit() {
        // Uses the network amount, which excludes the multi-discussion factor. Toasts fire only
        // while the amount grows, so deleting digits above a limit stays quiet. The balance is
        // checked before the maximum, so at most one toast shows. For example, lastMoney 50 and
        // money 500 with a balance of 10000 cents gives 50000 > 10000, which toasts "not enough".
        boolean result = false;

        double money = Double.valueOf(getInputMoney(true));

        boolean isIncreasing = lastMoney < money;

        if (getWalletInfo().balance < Math.round(money * 100) && isIncreasing) {
            String tip = getStrings(R.string.wallet_balance_not_enough, "");
            toast(tip);
            result = true;
        } else if (AppConfig.maxRedEnvelopeAmount < money && isIncreasing) {
            String tip = getStrings(R.string.red_envelope_give_amount_limit, AppConfig.maxRedEnvelopeAmount);
            toast(tip);
            result = true;
        }

        // Updated on every call so the next comparison sees whether the amount went up or down.
        lastMoney = money;

        return result;
    }

    /**
     * 检测输入数量是否超过上限
     *
     * @return 是否超过限制
     */
    private boolean checkCountLimit() {
        // Same pattern as checkBalanceLimit: it toasts only when the count rises above
        // maxRedEnvelopeCount, then stores the count.
        boolean result = false;

        int count = getEnvelopeCount();
        boolean isIncreasing = lastCount < count;
        if (AppConfig.maxRedEnvelopeCount < count && isIncreasing) {
            String tip = getStrings(R.string.red_envelope_give_count_limit, AppConfig.maxRedEnvelopeCount);
            toast(tip);
            result = true;
        }

        lastCount = count;

        return result;
    }

    private void showPasswordDialog() {
        PasswordInputDialog payPhoneDialog = new PasswordInputDialog();
        // The dialog is given the display amount, which in multi mode is already multiplied by the
        // number of discussions.
        payPhoneDialog.setData(PasswordInputDialog.ActionType.ACTION_BALANCE, getInputMoney(false), "");
        payPhoneDialog.setOnPasswordInputDoneListener(password -> {
            // The password dialog is dismissed before sending. The loading dialog then covers the
            // request.
            payPhoneDialog.dismiss();
            if (GiveRedEnvelopeActivity.Mode.NORMAL == mode) {
                sendNormalEnvelope(password);
                return;
            }
            if (GiveRedEnvelopeActivity.Mode.MULTI_DISCUSSIONS == mode) {
                sendMultiEnvelope(password);
                return;
            }
        });

        payPhoneDialog.show(getChildFragmentManager(), "inputPayPassword");
    }

    /**
     * Sends the network total in cents; under EQUIVALENT in a discussion that is the per-envelope
     * amount times the count. Success only stores the returned message, and the loading dialog
     * stays until the receiver sees its deliveryId and calls onSendSuccess.
     */
    private void sendNormalEnvelope(String password) {
        progressDialog.show(false);

        long amount = getAmountInCents(true);
        NormalRedEnvelopeRequest builder = NormalRedEnvelopeRequest.create()
                .setRule(mRedEnvelopeRule)
                .setAmount(amount)
                .setPassword(password);

        if (SourceType.DISCUSSION == sourceType) {
            builder.setCount(getEnvelopeCount());
            builder.setParticipantType(ParticipantType.Discussion);
        } else if (SourceType.USER == sourceType) {
            builder.setCount(1);
            builder.setParticipantType(ParticipantType.User);
        }

        builder.setSourceId(sourceInfo.mSourceId)
                .setDomainId(sourceInfo.mDomainId)
                .setSourceName(sourceInfo.mName)
                .setCongratulations(getCongratulations());

        WalletApi.sendRedEnvelope(builder, new ApiCallback2() {
            @Override
            public void onSuccess(Object data) {
                onSent((RedEnvelopeChatMessage) data);
            }

            public void onSent(RedEnvelopeChatMessage message) {
                redEnvelopeMessage = message;
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                onSendError(errorCode, errorMsg);
            }
        });
    }

    /**
     * A wrong pay password offers to retry or to recover the password. Any other code goes through
     * the WalletPay error handling.
     */
    private void onSendError(int errorCode, String errorMsg) {
        progressDialog.dismiss();

        if (ErrorHandleUtil.WALLET_PAY_PASSWORD_WRONG == errorCode) {
            showPasswordWrongDialog();
        } else {
            ErrorHandleUtil.handleError(ErrorHandleUtil.Module.WalletPay, errorCode, errorMsg);
        }

    }

    /**
     * The amount excludes the discussion multiplier, and the count and discussion list go in the
     * same request. Unlike a normal send, success finishes at once without waiting for a
     * broadcast.
     */
    private void sendMultiEnvelope(String password) {
        progressDialog.show(false);

        long amount = getAmountInCents(true);
        WalletApi.sendMultiRedEnvelope(MultiRedEnvelopeRequest.create()
                .setRule(mRedEnvelopeRule)
                .setAmount(amount)
                .setPassword(password)
                .setCount(getEnvelopeCount())
                .setCongratulations(getCongratulations())
                .setDiscussionList(discussionList), new ApiCallback2<List<RedEnvelopeChatMessage>>() {

            @Override
            public void onSuccess(List<RedEnvelopeChatMessage> data) {
                onSendSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                onSendError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Shared end of both send paths: dismisses loading, hides the keyboard, toasts and finishes
     * the screen.
     */
    private void onSendSuccess() {
        progressDialog.dismiss();
        KeyboardUtils.hideKeyboard(getActivity());
        toast(R.string.send_red_envelope_successfully);
        finish();
    }

    private void showPasswordWrongDialog() {
        AtworkAlertDialog alertDialog = new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE);
        // Confirming reopens the password dialog, which restarts the send flow. The dismiss
        // callback opens the forced-set-password screen in FIND_PASSWORD mode.
        alertDialog.setContent(R.string.input_password_wrong)
                .setPositiveText(R.string.input_again)
                .setNegativeText(R.string.find_back_password)
                .setOnConfirmListener(dialog -> showPasswordDialog())
                .setDismissCallback(dialog -> startActivity(WalletForcedSetPayPasswordActivity.getStartIntent(getActivity(), WalletForcedSetPayPasswordActivity.Mode.FIND_PASSWORD, null)))
                .show();
    }

    /**
     * 获取总金额以分为单位
     *
     * @param isNetwork 是否为网络转化金额
     */
    private long getAmountInCents(boolean isNetwork) {
        // The amount is in cents. For example, "2.50" gives 250 and "1.15" gives 115: the
        // product is rounded, as 1.15 * 100 is 114.99999999999999 in double.
        return Math.round(Double.valueOf(getInputMoney(isNetwork)) * 100);
    }


    /**
     * 获取输入框中金额
     *
     * @param isNetwork 是否为网络转化金额
     */
    private String getInputMoney(boolean isNetwork) {
        // With isNetwork false it returns the displayed total; with true it returns the amount
        // sent to the server, without the multi-discussion factor.
        return formatMoney(moneyEdit.getText().toString(), isNetwork);
    }

    private String formatMoney(String money, boolean isNetwork) {
        // Empty, "0." and "0.0" all short-circuit to "0.00", so the empty string never reaches
        // Double.valueOf.
        boolean isZeroEquals = StringUtils.isEmpty(money)
                || "0.".equals(money)
                || "0.0".equals(money);

        if (isZeroEquals) {
            return "0.00";
        }

        Double perDouble = Double.valueOf(money);
        Double sumDouble = perDouble;

        // Under EQUIVALENT in a discussion, the input is per envelope, so BigDecimal multiplies it
        // by the count and avoids binary error. For example, 0.1 times 3 yields 0.3 rather than
        // 0.30000000000000004.
        if (SourceType.DISCUSSION == sourceType && RedEnvelopeRule.EQUIVALENT == mRedEnvelopeRule) {
            sumDouble = BigDecimal.valueOf(perDouble).multiply(BigDecimal.valueOf(getEnvelopeCount())).doubleValue();
        }

        double newDouble = sumDouble;
        // Only the displayed total is multiplied by the number of discussions. For example, "1.5"
        // with count 3 under EQUIVALENT and 2 discussions gives network "4.50" and display "9.00".
        if (!isNetwork) {
            if (GiveRedEnvelopeActivity.Mode.MULTI_DISCUSSIONS == mode) {
                newDouble = sumDouble * discussionList.size();
            }
        }

        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // FLOOR truncates past two decimals, so the shown or sent total never rounds up beyond
        // what was typed.
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);

        return decimalFormat.format(newDouble);
    }


    private int getEnvelopeCount() {
        String countString = countEdit.getText().toString();
        // An empty field counts as 0. A value that cannot parse throws NumberFormatException,
        // which refreshGiveButton catches.
        if (StringUtils.isEmpty(countString)) return 0;

        return Integer.valueOf(countString);
    }

    private String getCongratulations() {
        // A blank message is replaced by the wallet's default congratulations.
        if (StringUtils.isEmpty(congratulationsEdit.getText().toString())) {
            return WalletHelper.getDefaultCongratulations();
        }
        return congratulationsEdit.getText().toString();
    }

    private WalletInfo getWalletInfo() {
        // Reads the stored wallet info once. Afterwards it returns the held value until
        // loadWalletInfo replaces it.
        if (this.walletInfo == null) {
            this.walletInfo = AgreementSettings.getInstance().readWalletInfo(AtworkApplication.baseContext);
        }

        return this.walletInfo;
    }

    @Override
    protected boolean onBackPressed() {
        // Always finishes the screen and returns false.
        finish();
        return false;
    }

}

/*
 * Shows a scanned text under a title and a tip that names the app, with links in the text made
 * clickable. onViewCreated wires the back button, reads the text from the arguments, and then
 * fills the views. The back button and system Back both finish the host activity.
 */
package com.selnotro.atwork.modules.qrcode.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.chat.article.ChatInteractionManager;
import com.selnotro.atwork.support.BaseFragment;

public class ScanResultFragment extends BaseFragment {

    private static final String TAG = "c";

    /**
     * 标题
     */
    private TextView mTvTitle;

    /**
     * 标题栏后退按键视图
     */
    private ImageView backBtn;

    /**
     * 扫描结果提示
     */
    private TextView resultTipView;

    /**
     * 扫描结果消息体
     */
    private TextView resultView;

    /**
     * 扫描结果消息体内容
     */
    private String resultContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scan_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerListener();
        // Must run before the text is set below, because it reads resultContent from the
        // arguments.
        initData();

        mTvTitle.setText(R.string.qrcode_result);
        resultTipView.setText(getString(R.string.qrcode_result_tip, getString(R.string.app_name)));

        // The linkified text goes into resultView, and the view itself is passed to linkifyText as
        // well.
        resultView.setText(ChatInteractionManager.getDefaultInstance().linkifyText(mActivity, resultView, resultContent));
    }

    @Override
    protected void findViews(View rootView) {
        mTvTitle = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        backBtn = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        resultTipView = (TextView) rootView.findViewById(R.id.tv_result_tip);
        resultView = (TextView) rootView.findViewById(R.id.tv_result);
    }

    private void registerListener() {
        backBtn.setOnClickListener((v) -> ScanResultFragment.this.onBackPressed());
    }

    private void initData() {
        // A missing key yields an empty string, so the view is blank rather than showing null; the
        // arguments bundle itself must be set.
        resultContent = getArguments().getString("data_result_content", "");
    }

    @Override
    protected boolean onBackPressed() {
        // Finishes the host activity directly instead of popping the fragment.
        mActivity.finish();
        return false;
    }
}

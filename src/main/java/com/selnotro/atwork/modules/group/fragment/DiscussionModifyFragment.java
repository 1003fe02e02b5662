/*
 * Shows one editable text of a discussion, either its name or its description depending on the
 * type argument, and saves it to the server. initViews reads the discussion and the type from the
 * fragment arguments and fills the input. save writes the trimmed text into the discussion object
 * and sends it through DiscussionManager, with a loading dialog shown while it waits. On success
 * the screen closes; on failure the error goes to ErrorHandleUtil.
 */
package com.selnotro.atwork.modules.group.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;

/**
 * Edits a discussion's name or description and saves it on the server.
 */
public class DiscussionModifyFragment extends BaseFragment {

    public static final String DATA_DISCUSSION = "DATA_DISCUSSION";
    public static final String DATA_MODIFY_TYPE = "DATA_MODIFY_TYPE";

    /** What is edited. */
    public enum DiscussionModifyType {
        NAME_MODIFY, DETAIL_MODIFY
    }

    private Discussion mDiscussion;
    private DiscussionModifyType mType;
    private EditText mInputView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discussion_modify, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        // Both arguments must be set by the caller. mType decides the title, the text filled in,
        // and the field that save writes.
        mDiscussion = (Discussion) getArguments().getParcelable(DATA_DISCUSSION);
        mType = (DiscussionModifyType) getArguments().getSerializable(DATA_MODIFY_TYPE);
        mInputView = rootView.findViewById(R.id.discussion_modify_input);
        boolean name = DiscussionModifyType.NAME_MODIFY == mType;
        ((TextView) rootView.findViewById(R.id.title_bar_common_title)).setText(name ? R.string.chat_info_group_name_title : R.string.chat_info_detail_title);
        // Fills the input with the current value, so saving without edits sends back what was
        // there.
        mInputView.setText(name ? mDiscussion.mName : mDiscussion.description);
        rootView.findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        rootView.findViewById(R.id.discussion_modify_save).setOnClickListener(v -> save());
    }

    private void save() {
        // Trimmed, so input made only of spaces counts as empty.
        String text = mInputView.getText().toString().trim();
        if (DiscussionModifyType.NAME_MODIFY == mType) {
            // Only the name must not be empty; an empty description is sent as is.
            if (TextUtils.isEmpty(text)) {
                toast(R.string.discussion_name_empty);
                return;
            }
            // The discussion object changes before the request is sent, and it stays changed
            // whether or not the request succeeds.
            mDiscussion.mName = text;
        } else {
            mDiscussion.description = text;
        }
        LoadingDialog loading = new LoadingDialog(mActivity);
        loading.show(false);
        DiscussionManager.getInstance().updateDiscussion(mActivity, mDiscussion, new DiscussionApi.DiscussionCallback() {
            @Override
            public void success() {
                loading.dismiss();
                toast(R.string.modify_group_info_success);
                finish();
            }

            @Override
            public void networkFail(int errorCode, String errorMsg) {
                // The dialog is closed but the screen stays open with the text still there, so
                // saving can be tried again.
                loading.dismiss();
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, errorMsg);
            }
        });
    }
}

/*
 * Dialog where the user types a web address that is turned into a hyperlink for the Bing compose
 * screen. submitUrl checks the text with ChatInteractionManager and shows a loading dialog while
 * MessageApi fetches the article. On success it hands a BingHyperlink to BingComposeFragment and
 * closes itself. On failure it closes the loading dialog and reports the error. Taps on the root
 * layout close the dialog without submitting.
 */
package com.selnotro.atwork.modules.bing.component;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.support.ErrorCode;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtil;
import com.selnotro.atwork.modules.bing.fragment.BingComposeFragment;
import com.selnotro.atwork.modules.chat.article.ChatInteractionManager;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ToastUtil;

public class BingUrlTranslateDialog extends DialogFragment {


    private FrameLayout rootLayout;
    private EditText urlInput;
    private TextView submitButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, so it belongs in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.componet_bing_url_translate_pop_view, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clears the window background, so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);

        // The status bar turns transparent with dark icons only where dark status bar fonts are
        // supported; elsewhere it is left as is.
        if (StatusBarUtil.isDarkFontSupported()) {
            StatusBarUtil.setWindowStatusBarColor(null, getDialog().getWindow(), Color.TRANSPARENT);
            StatusBarUtil.setWindowStatusBarDarkFont(getDialog().getWindow(), true);
        }

        bindViews(view);
        registerListener();
    }

    private void bindViews(View view) {
        rootLayout = (FrameLayout)view.findViewById(R.id.fl_root);
        urlInput = (EditText)view.findViewById(R.id.et_input_url);
        submitButton = (TextView)view.findViewById(R.id.tv_submit);
    }

    private void registerListener() {
        // A tap on the root layout that no child view handles closes the dialog.
        rootLayout.setOnClickListener(v -> dismiss());
        submitButton.setOnClickListener(v -> submitUrl(v));
    }

    private void submitUrl(View v) {
        String url = urlInput.getText().toString();
        // Text that fails the check stops here with a toast, and no request is sent.
        if (!ChatInteractionManager.getDefaultInstance().isUrl(url)) {
            ToastUtil.showToast(R.string.please_input_legal_url);
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        MessageApi.fetchArticle(AtworkApplication.baseContext, url, new MessageApi.ArticleFetchCallback() {
            @Override
            public void onSuccess(ArticleItem articleItem) {
                // The compose screen gets the hyperlink first; only then do the loading dialog and
                // this dialog close.
                BingComposeFragment.refreshWithHyperlink(BingHyperlink.fromArticleItem(articleItem));
                loadingDialog.dismiss();
                BingUrlTranslateDialog.this.dismiss();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                loadingDialog.dismiss();

                // An INVALID_URL code from the fetch gets the same toast as the local check. Any
                // other code goes to the shared error handler.
                if (ErrorCode.INVALID_URL == errorCode) {
                    ToastUtil.showToast(R.string.please_input_legal_url);
                    return;
                }

                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }
}

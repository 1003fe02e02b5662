/*
 * Gathers the login form's views into one object through a fluent Builder. Each setter fills one
 * public field and returns the builder for chaining. Three setter names differ from their fields:
 * setSecureCodeLayout fills secureLayout, setHeaderBgView fills logoView, and
 * setForgetPasswordView fills appNameLayout.
 */
package com.selnotro.atwork.modules.login.model;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.selnotro.atwork.component.LoadingDialog;

/**
 * The login form's views the login flow updates: the loading dialog, the captcha row and image,
 * the header (logo) and the view below it whose heights set the header's, the password input.
 */
public class LoginRequestBuilder {

    public LoadingDialog loadingDialog;
    public View secureLayout;
    public ImageView captchaView;
    public View logoView;
    public View appNameLayout;
    public EditText passwordInput;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Every setter writes into this single instance, and build hands it out without copying.
         * Setters called after build therefore still change the object already returned, and each
         * build call returns that same object.
         */
        private final LoginRequestBuilder mBuilt = new LoginRequestBuilder();

        public Builder setLoadingDialog(LoadingDialog loadingDialog) {
            mBuilt.loadingDialog = loadingDialog;
            return this;
        }

        public Builder setSecureCodeLayout(View secureCodeLayout) {
            mBuilt.secureLayout = secureCodeLayout;
            return this;
        }

        public Builder setSecureCodeImage(ImageView secureCodeImage) {
            mBuilt.captchaView = secureCodeImage;
            return this;
        }

        public Builder setHeaderBgView(View headerBgView) {
            mBuilt.logoView = headerBgView;
            return this;
        }

        public Builder setForgetPasswordView(View forgetPasswordView) {
            mBuilt.appNameLayout = forgetPasswordView;
            return this;
        }

        public Builder setPasswordInput(EditText passwordInput) {
            mBuilt.passwordInput = passwordInput;
            return this;
        }

        public LoginRequestBuilder build() {
            return mBuilt;
        }
    }
}

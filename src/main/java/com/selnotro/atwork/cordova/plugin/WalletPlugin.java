/*
 * Wallet bridge for web pages: returns domain settings, opens the red-envelope detail screen, and
 * runs a payment flow. Payment is a chain: handleTransactions checks the wallet binding behind a
 * loading dialog. If the wallet is bound, showPasswordInput shows a password dialog on the UI
 * thread for the first JSON object in the args. onPasswordEntered then adds the password to that
 * same object, and payTransaction posts it in the background and hands the server's JSON to the
 * callback. If the wallet is not bound, the mobile-binding screen opens and the callback fails.
 */
package com.selnotro.atwork.cordova.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.velbevan.threadpool.ThreadPoolHolder;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.domain.listener.DomainSettingsCallback;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.wallet.WalletRequest;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.cordova.plugin.model.RedEnvelopeDetailModel;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.modules.wallet.service.WalletApi;
import com.selnotro.atwork.modules.wallet.util.WalletHelper;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.redenvelope.PasswordInputDialog;
import com.selnotro.atwork.utils.PluginCallbackUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        if ("getSettings".equals(action)) {
            sendDomainSettings(callbackContext);
            return true;
        } else if ("routeRedEnvelopeDetail".equals(action)) {
            // Returns true but never answers the callback, whether or not the screen opens.
            openRedEnvelopeDetail(args);
            return true;
        } else if ("transactions".equals(action)) {
            handleTransactions(args, callbackContext);
            return true;
        }

        return false;
    }

    private void handleTransactions(String args, CallbackContext context) {
        WalletApi.checkWalletBound(new WalletApi.WalletCheckCallback() {

            // Captured when the callback object is created, that is, when handleTransactions runs,
            // and reused for the dialog and the intents.
            private final Activity activity = WalletPlugin.this.cordova.getActivity();

            // Stays null unless showLoading was called before onResult; the null check in onResult
            // covers the case where it was not.
            LoadingDialog loadingDialog = null;

            @Override
            public void showLoading() {
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.show();
            }

            @Override
            public void onResult(boolean isBound) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if (isBound) {
                    // Posted to the UI thread because it creates and shows a dialog fragment.
                    activity.runOnUiThread(() -> showPasswordInput(args, context));
                } else {
                    Intent intent = WalletBindMobileActivity.getStartIntent(activity, WalletBindMobileActivity.Mode.INIT);
                    activity.startActivity(intent);
                    // The page gets a bare error while the user is sent to bind a mobile number;
                    // the payment is not retried afterwards.
                    context.error();
                }
            }
        });
    }

    private void sendDomainSettings(CallbackContext callbackContext) {
        // A cached settings object is returned at once; otherwise it is requested, and the reply
        // comes from one of the callbacks below.
        if (DomainSettingsManager.getInstance().getDomainSettings() != null) {
            PluginCallbackUtil.success(DomainSettingsManager.getInstance().getDomainSettings(), callbackContext);
        } else {
            DomainSettingsManager.getInstance().requestDomainSettings(AtworkApplication.baseContext, true, new DomainSettingsCallback() {
                @Override
                public void onSuccess(DomainSettings domainSettings) {
                    PluginCallbackUtil.success(domainSettings, callbackContext);
                }

                @Override
                public void onNetworkUnavailable() {
                    PluginCallbackUtil.error(R.string.network_not_avaluable, callbackContext);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Server errors report the same network-unavailable string as a missing
                    // network, so the page cannot tell them apart.
                    PluginCallbackUtil.error(R.string.network_not_avaluable, callbackContext);
                }
            });
        }
    }

    private void openRedEnvelopeDetail(String data) throws JSONException {
        // The args are a JSON array whose first element is a JSON string describing the envelope;
        // a missing element gives an empty string from optString. If parsing yields null, nothing
        // opens.
        RedEnvelopeDetailModel model = ResponseParser.parse(new JSONArray(data).optString(0), RedEnvelopeDetailModel.class);
        if (model != null) {
            Intent intent = RedEnvelopeDetailActivity.getIntent(cordova.getActivity(), model.mTransactionId);
            cordova.getActivity().startActivity(intent);
        }
    }

    private void showPasswordInput(String args, CallbackContext context) {
        try {
            JSONArray jsonArray = new JSONArray(args);
            // Throws a JSONException if the first element is absent or is not an object, which the
            // catch below turns into an error callback.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            if (jsonObject == null) {
                context.error();
                return;
            }

            Fragment fragment = cordova.getFragment();
            if (fragment == null) {
                context.error();
                return;
            }

            FragmentManager manager = fragment.getFragmentManager();
            if (manager == null) {
                context.error();
                return;
            }

            // display_name is optional and becomes an empty string when absent, but amount is
            // required: getLong throws if it is missing or not numeric, which ends in
            // context.error().
            String displayName = jsonObject.optString("display_name");
            long amount = jsonObject.getLong("amount");
            PasswordInputDialog dialog = new PasswordInputDialog();
            // The amount is passed through WalletHelper.formatMoney for display only; the
            // unformatted long stays in jsonObject for the request.
            dialog.setData(PasswordInputDialog.ActionType.ACTION_TRANSACTION_INFO, WalletHelper.formatMoney(amount), displayName);
            // The listener closes over this dialog and the same jsonObject, so the request body is
            // built from the page's own object.
            dialog.setOnPasswordInputDoneListener((password) -> onPasswordEntered(dialog, jsonObject, context, password));
            dialog.show(manager, "inputPayPassword");
        } catch (Exception e) {
            e.printStackTrace();
            context.error();
        }
    }

    private void onPasswordEntered(PasswordInputDialog dialog, JSONObject jsonObject, CallbackContext context, String password) {
        dialog.dismiss();
        try {
            // Mutates the args object in place. For example, {"amount":100,"display_name":"A"}
            // becomes {"amount":100,"display_name":"A","password":"<entered>"} and is sent as the
            // request body.
            jsonObject.put("password", password);
            payTransaction(jsonObject, context);
        } catch (JSONException e) {
            e.printStackTrace();
            context.error();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void payTransaction(JSONObject jsonObject, CallbackContext context) {
        final LoadingDialog dialog = new LoadingDialog(cordova.getActivity());
        dialog.show(false);
        // The request runs on the shared ThreadPoolHolder executor, and onPostExecute returns to
        // the main thread to dismiss the dialog and answer.
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                return WalletRequest.sendTransaction(AtworkApplication.baseContext, jsonObject.toString());
            }

            @Override
            protected void onPostExecute(HttpResult httpResult) {
                dialog.dismiss();
                if (httpResult.isSuccess()) {
                    try {
                        // The response body must be a JSON object; any other body takes the
                        // JSONException path and returns a bare error.
                        JSONObject json = new JSONObject(httpResult.result);
                        context.success(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        context.error();
                    }
                } else {
                    // A failed HTTP result sends an error without a message, so the page gets no
                    // server error detail.
                    context.error();
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }
}

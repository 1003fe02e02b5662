/*
 * Answers the older Cordova user-auth protocol: user info, user token, user ticket, access token,
 * server API URL, and a token-expiry notice. The user info, token and ticket requests are handed
 * to Cordova's thread pool, and token and ticket are then answered from CordovaApi callbacks.
 * Access token and server info are answered directly on the calling thread. Replies are Gson JSON.
 * The result classes are written with a Gson that keeps only @Expose fields and writes nulls
 * explicitly, while user info uses a default Gson.
 */
package com.selnotro.atwork.cordova.plugin;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.cordova.CordovaApi;
import com.selnotro.atwork.cordova.plugin.model.ErrorModel;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.utils.TokenCleaner;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

//用于处理老版 cordova 协议
public class UserAuthPlugin_Old extends CordovaPlugin {
	@Override 
	public boolean execute(String action, String data, CallbackContext callbackContext) throws JSONException {
		if ("getUserInfo".equals(action)) {
			// Moved off the calling thread because sendUserInfo reads the user with a synchronous
			// query.
			this.cordova.getThreadPool().execute(() -> UserAuthPlugin_Old.this.getUserInfo(callbackContext));
			return true;
		} else if ("getUserToken".equals(action)) {
			this.cordova.getThreadPool().execute(() -> UserAuthPlugin_Old.this.getUserToken(callbackContext));
			return true;
		} else if ("getUserTicket".equals(action)) {
			this.cordova.getThreadPool().execute(() -> UserAuthPlugin_Old.this.getUserTicket(callbackContext));
			return true;
		} else if ("onAccessTokenOverdue".equals(action)) {
			//触发全局 TOKEN_EXPIRE, 并清除 token
			LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent("TOKEN_EXPIRE"));

			// Runs after the TOKEN_EXPIRE broadcast, and no callback is sent back to the page for
			// this action.
			TokenCleaner.clearToken(AtworkApplication.baseContext, "token error came from old cordova, then clear, action = onAccessTokenOverdue");
			return true;
		} else if ("getAccessToken".equals(action)) {
			AccessTokenResult accessTokenResult = new AccessTokenResult(LoginUserInfo.getInstance().getLoginUserAccessToken(this.cordova.getActivity()));
			// Only the exposed fields are written, and serializeNulls keeps a missing token
			// visible: a null token yields {"result":"OK","access_token":null}.
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, gson.toJson(accessTokenResult)));
			callbackContext.success();
			return true;
		}
		// A separate if rather than else-if, but it behaves the same because every earlier branch
		// returns.
		if ("getServerInfo".equals(action)) {
			ServerInfoResult serverInfoResult = new ServerInfoResult();
			serverInfoResult.apiUrl = AppConfig.apiUrl;
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
			// Produces {"api_url":...}; this class has no result field, unlike the other result
			// types.
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, gson.toJson(serverInfoResult)));
			callbackContext.success();
			return true;
		}
		return false;
	}

	private void getUserInfo(CallbackContext callbackContext) {
		sendUserInfo(callbackContext);
	}

	private void getUserToken(CallbackContext callbackContext) {
		requestUserToken(callbackContext);
	}

	private void getUserTicket(CallbackContext callbackContext) {
		requestUserTicket(callbackContext);
	}

	private void requestUserToken(final CallbackContext callbackContext) {
		// One Gson instance is captured by both callbacks so success and error replies use the
		// same settings.
		final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
		new CordovaApi(AtworkApplication.baseContext).getToken(new CordovaApi.TokenCallback() {
			@Override
			public void onSuccess(String token) {
				UserTokenResult userTokenResult = new UserTokenResult(token);
				PluginResult userTokenPluginResult = new PluginResult(PluginResult.Status.OK, gson.toJson(userTokenResult));
				callbackContext.sendPluginResult(userTokenPluginResult);
				callbackContext.success();
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				// Code and message are joined with a colon, so code 401 with message "expired"
				// becomes "401:expired".
				ErrorModel errorModel = ErrorModel.create(errorCode + ":" + errorMsg);
				callbackContext.error(gson.toJson(errorModel));
			}
		});
	}

	private void sendUserInfo(CallbackContext callbackContext) {
		// Looks up the logged-in user by login user id and domain id. If the lookup returns null,
		// the next field access throws inside the try block and is reported through the error
		// callback.
		User user = UserManager.getInstance().queryUserInSync(AtworkApplication.baseContext,
				LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext), LoginUserInfo.getInstance().getLoginUserDomainId(AtworkApplication.baseContext));
		// A plain Gson writes every non-transient User field and omits nulls, unlike the
		// @Expose-only Gson used for the other replies.
		Gson gson = new Gson();
		try {
			// Fills username from mUsername before serialization so both fields carry the name in
			// the JSON.
			user.username = user.mUsername;
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, gson.toJson(user)));
			callbackContext.success();
		} catch (Exception e) {
			Logger.e("error!", e.getMessage(), e);
			callbackContext.error(gson.toJson(ErrorModel.create(e.getLocalizedMessage())));
		}
	}



	private void requestUserTicket(final CallbackContext callbackContext) {
		final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
		new CordovaApi(AtworkApplication.baseContext).getTicket(new CordovaApi.TicketCallback() {
			@Override
			public void onSuccess(String ticket) {

				// An exception while building or sending the ticket reply is only printed, so the
				// page gets no error callback in that case.
				try {
					UserTicketResult userTicketResult = new UserTicketResult(ticket);
					PluginResult userTicketPluginResult = new PluginResult(PluginResult.Status.OK, gson.toJson(userTicketResult));
					callbackContext.sendPluginResult(userTicketPluginResult);
					callbackContext.success();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				ErrorModel errorModel = ErrorModel.create(errorCode + ":" + errorMsg);
				callbackContext.error(gson.toJson(errorModel));
			}
		});
	}


	/**
	 * Serialized as {"result":"OK","user_token":"<token>"}; result is fixed at "OK" and the other
	 * result classes follow the same layout.
	 */
	public class UserTokenResult {
		@Expose
		private String result = "OK";

		@Expose
		@SerializedName("user_token")
		public String userToken;

		public UserTokenResult(String token) {
			userToken = token;
		}
	}

	public class UserTicketResult {
		@Expose
		private String result = "OK";

		@Expose
		@SerializedName("user_ticket")
		public String userTicket;

		public UserTicketResult(String ticket) {
			userTicket = ticket;
		}
	}

	public class AccessTokenResult {
		@Expose
		private String result = "OK";

		@Expose
		@SerializedName("access_token")
		public String accessToken;

		public AccessTokenResult(String token) {
			accessToken = token;
		}
	}

	public class ServerInfoResult {
		@Expose
		@SerializedName("api_url")
		public String apiUrl;

	}
}

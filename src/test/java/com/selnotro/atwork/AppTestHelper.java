package com.selnotro.atwork;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.utils.EncryptUtils;
import com.selnotro.stubserver.StubServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

/**
 * Starts the backend stand-in and puts a seeded user's login in place, as a finished login would.
 */
public class AppTestHelper {

    public static StubServer startServer() {
        try {
            return StubServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void loginAs(Context context, String username, String password) {
        startServer();
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        HttpResult result = HttpRequester.getInstance().post(UrlConstantManager.getInstance().getApiUrl() + "token", body.toString());
        JsonObject login = JsonParser.parseString(result.result).getAsJsonObject().getAsJsonObject("result");
        EncryptUtils.initialize(context);
        LoginUserInfo.getInstance().setLoginToken(context, login.get("user_id").getAsString(), login.get("access_token").getAsString());
    }

    /** Runs the main looper until its queue, delayed posts included, is empty. */
    public static void idle() {
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }
}

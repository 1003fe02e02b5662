/*
 * Converts raw JSON user objects, such as ContactSyncResponse's contacts, into User models with a
 * shared Gson. A null input gives an empty list.
 */
package com.selnotro.atwork.api.sdk.user.responseJson;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.List;

/** Users from the server's user objects. */
public class UserResponseParser {

    private static final Gson sGson = new Gson();

    public static List<User> toUsers(List<JsonObject> contacts) {
        List<User> users = new ArrayList<>();
        if (null == contacts) {
            return users;
        }
        for (JsonObject contact : contacts) {
            User user = sGson.fromJson(contact, User.class);
            // Objects without a user id are dropped, so the result can be shorter than the input.
            if (null != user && null != user.mUserId) {
                users.add(user);
            }
        }
        return users;
    }
}

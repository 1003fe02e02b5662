package com.selnotro.atwork.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * Exchange items (id and subject) the mail library hands over, kept on the device per account and
 * folder; an item saved again replaces the kept one.
 */
public class ExchangeItemManager {

    static final String PREFS = "exchange_items";

    public static void saveItems(Context context, String account, String folder, List<microsoft.exchange.webservices.data.core.c.b.f> items) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = account + "/" + folder;
        JsonObject kept = JsonParser.parseString(prefs.getString(key, "{}")).getAsJsonObject();
        for (microsoft.exchange.webservices.data.core.c.b.f item : items) {
            kept.addProperty(item.getId(), item.getSubject());
        }
        prefs.edit().putString(key, kept.toString()).apply();
    }

}

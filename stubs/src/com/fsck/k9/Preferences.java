package com.fsck.k9;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the K-9 mail library's preferences (not served by any registry):
 * getPreferences(context) is the store, getAccount(uuid) the account with that id. Accounts are
 * kept in the "k9_accounts" preferences (uuid -> name), where the mail library's account setup
 * puts them.
 */
public class Preferences {

    public static final String PREFS = "k9_accounts";

    private final SharedPreferences mPrefs;

    private Preferences(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Preferences getPreferences(Context context) {
        return new Preferences(context);
    }

    /** The account with this id, or null. */
    public Account getAccount(String uuid) {
        String name = mPrefs.getString(uuid, null);
        return null == name ? null : new Account(uuid, name);
    }

    /** All accounts, by name. */
    public Account[] getAccounts() {
        List<Account> accounts = new ArrayList<>();
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            accounts.add(new Account(entry.getKey(), String.valueOf(entry.getValue())));
        }
        accounts.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return accounts.toArray(new Account[0]);
    }

    /** Keeps a newly set up account. */
    public void add(Account account) {
        mPrefs.edit().putString(account.getUuid(), account.getName()).apply();
    }
}

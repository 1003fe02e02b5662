package com.fsck.k9.activity;

import android.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fsck.k9.Account;
import com.fsck.k9.activity.setup.AccountSetupBasics;
import com.fsck.k9.b.f;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the K-9 mail library's accounts screen (not served by any registry). a(...) hands
 * the library the app's delegate, the accounts the login user has and the user; the screen lists
 * those accounts (a tap opens the account's inbox) with a button to set up another.
 */
public class Accounts extends Activity {

    private static f sDelegate;
    private static final List<Account> sAccounts = new ArrayList<>();
    private static User sUser;

    public static synchronized void a(f delegate, List<Account> accounts, User user) {
        sDelegate = delegate;
        sAccounts.clear();
        sAccounts.addAll(accounts);
        sUser = user;
    }

    public static synchronized f getDelegate() {
        return sDelegate;
    }

    public static synchronized User getLoginUser() {
        return sUser;
    }

    public static synchronized List<Account> getAccounts() {
        return new ArrayList<>(sAccounts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Account> accounts = getAccounts();
        List<String> names = new ArrayList<>();
        for (Account account : accounts) {
            names.add(account.getName());
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button add = new Button(this);
        add.setText("Add account");
        add.setOnClickListener(v -> startActivity(new Intent(this, AccountSetupBasics.class)));
        root.addView(add);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, MessageList.class)
                .putExtra("account", accounts.get(position).getUuid()).putExtra("folder", "INBOX")));
        root.addView(list);
        setContentView(root);
    }
}

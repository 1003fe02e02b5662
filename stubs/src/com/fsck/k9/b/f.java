package com.fsck.k9.b;

import android.database.Cursor;

import com.fsck.k9.Account;
import com.selnotro.atwork.infrastructure.model.K9Contacts;

import java.util.List;

/**
 * Stand-in for the K-9 mail library's host delegate (not served by any registry): what the library
 * asks the app to do. a: an account was set up; b(Account): an account was removed; mP: new mail
 * for the account with this id; eJ: contacts to keep; b(id, title, items): Exchange items to keep;
 * b(identifier, filter): the kept contacts matching the typed text.
 */
public interface f {

    void a(Account account);

    void b(Account account);

    void mP(String account);

    void eJ(List<K9Contacts> localContactList);

    void b(String accountId, String title, List<microsoft.exchange.webservices.data.core.c.b.f> itemList);

    Cursor b(String identifier, CharSequence filter);
}

/*
 * Copies app contacts into the phone's address book. syncItem turns a picked Employee or User into
 * a ContactInfo and hands it to syncContact. syncContact queues one raw-contact insert, then
 * data-row inserts for the name, each phone number and each IM id, and applies them as a single
 * batch through the resolver. syncContact catches remote, operation and runtime errors and answers
 * false.
 */
package com.selnotro.atwork.infrastructure.support;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.model.ContactInfo;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;

/**
 * Writes contacts into the phone's address book through the contacts provider: one raw contact
 * with its name, phone numbers and instant-messaging ids.
 */
public class ContactSyncHelper {

    /**
     * The resolver the caller supplies; every batch goes through it.
     */
    private final ContentResolver mResolver;

    public ContactSyncHelper(ContentResolver resolver) {
        mResolver = resolver;
    }

    /** Writes a user or an employee picked in a list; false when it has no phone number or the write fails. */
    public boolean syncItem(ShowListItem item) {
        if (item instanceof Employee) {
            Employee employee = (Employee) item;
            // An employee without a mobile is skipped. Otherwise the mobile comes first and the
            // desk number is added only when set, so a set mobile with an empty tel gives a
            // one-item list.
            if (TextUtils.isEmpty(employee.mobile)) {
                return false;
            }
            ArrayList<String> numbers = new ArrayList<>();
            numbers.add(employee.mobile);
            if (!TextUtils.isEmpty(employee.tel)) {
                numbers.add(employee.tel);
            }
            return syncContact(new ContactInfo(employee.getShowName(), numbers, null));
        }
        if (item instanceof User) {
            User user = (User) item;
            // The && stops before syncContact when the user has no phone, so no batch is built.
            return !TextUtils.isEmpty(user.mPhone) && syncContact(new ContactInfo(user.getShowName(), user.mPhone));
        }
        // Any other list item type is not written.
        return false;
    }

    /** False when there is nothing to write or the provider refuses it. */
    public boolean syncContact(ContactInfo contact) {
        if (null == contact || contact.mPhoneNumbers.isEmpty()) {
            return false;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // This insert must stay first: every data row below uses a back reference to operation
        // index 0, taking the new raw contact's id from its result. The null account type and name
        // leave the raw contact without an account.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.mName)
                .build());
        // Every number is stored with the mobile type, the employee's desk number included.
        for (String number : contact.mPhoneNumbers) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }
        for (String im : contact.mIms) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Im.DATA, im)
                    .build());
        }
        try {
            // All rows go in one applyBatch call; a provider error surfaces as one of the caught
            // exceptions, and the method answers false.
            mResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            return true;
        } catch (RemoteException | OperationApplicationException | RuntimeException e) {
            return false;
        }
    }
}

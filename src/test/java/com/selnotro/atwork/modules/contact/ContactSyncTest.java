package com.selnotro.atwork.modules.contact;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.provider.ContactsContract;

import com.selnotro.atwork.infrastructure.model.ContactInfo;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.support.ContactSyncHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B7/B15: contacts are written to the phone through the contacts provider; items without a phone
 * number fail (and end up in the sync's failed list).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    @Test
    public void b7_b15_contacts_go_to_the_phone_through_the_contacts_provider() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContactSyncHelper helper = new ContactSyncHelper(resolver);

        Employee carol = new Employee();
        carol.name = "Carol Wu";
        carol.mobile = "13800000003";
        assertTrue(helper.syncItem(carol));
        List<ContentProviderOperation> operations = shadowOf(resolver).getContentProviderOperations(ContactsContract.AUTHORITY);
        // the raw contact, its name, its number
        assertEquals(3, operations.size());
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, operations.get(0).getUri());

        User noPhone = new User();
        noPhone.mName = "Erin Sun";
        assertFalse(helper.syncItem(noPhone));
        assertFalse(helper.syncContact(null));

        assertTrue(helper.syncContact(new ContactInfo("Bob Li", "13800000002")));
    }
}

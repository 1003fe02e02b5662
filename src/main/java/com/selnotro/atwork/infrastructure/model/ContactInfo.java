package com.selnotro.atwork.infrastructure.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact to write to the phone's address book: a name, phone numbers and instant-messaging
 * ids.
 */
public class ContactInfo {

    public String mName;

    public List<String> mPhoneNumbers = new ArrayList<>();

    public List<String> mIms = new ArrayList<>();

    public ContactInfo(String name, String phoneNumber) {
        mName = name;
        mPhoneNumbers.add(phoneNumber);
    }

    public ContactInfo(String name, List<String> phoneNumbers, List<String> ims) {
        mName = name;
        mPhoneNumbers.addAll(phoneNumbers);
        if (null != ims) {
            mIms.addAll(ims);
        }
    }
}

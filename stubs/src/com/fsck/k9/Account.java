package com.fsck.k9;

/**
 * Stand-in for the K-9 mail library's account (not served by any registry): its id and the name
 * shown for it.
 */
public class Account {

    private final String mUuid;
    private final String mName;

    public Account(String uuid, String name) {
        mUuid = uuid;
        mName = name;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getName() {
        return mName;
    }
}

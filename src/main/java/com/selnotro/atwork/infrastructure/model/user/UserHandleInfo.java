package com.selnotro.atwork.infrastructure.model.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Who a user is, by id and domain, without the rest of the record.
 */
public class UserHandleInfo implements Serializable {

    public String mUserId;

    public String mDomainId;

    public static List<String> toUserIdList(List<UserHandleInfo> infos) {
        List<String> userIds = new ArrayList<>();
        for (UserHandleInfo info : infos) {
            userIds.add(info.mUserId);
        }
        return userIds;
    }

    /** The name an @-mention shows. */
    public String showName;
}

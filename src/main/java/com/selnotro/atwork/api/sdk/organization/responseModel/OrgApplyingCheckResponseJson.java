/*
 * Gson model of the reply to OrganizationApi.checkOrgApplying: one entry per managed organization
 * that has pending join requests, with how many are waiting.
 */
package com.selnotro.atwork.api.sdk.organization.responseModel;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

import java.util.List;
import java.util.Objects;

/**
 * The organizations the login user manages that have people asking to join.
 */
public class OrgApplyingCheckResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public List<OrgApplyingInfo> result;

    public static class OrgApplyingInfo {

        @SerializedName("org_code")
        public String mOrgCode;

        @SerializedName("org_name")
        public String orgName;

        @SerializedName("logo")
        public String orgLogo;

        /** How many are waiting. */
        @SerializedName("count")
        public int mCount;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof OrgApplyingInfo)) {
                return false;
            }
            OrgApplyingInfo other = (OrgApplyingInfo) o;
            // Only the org code and the count decide equality, so a new name or logo alone does
            // not make two entries differ. Comparing two lists therefore shows whether any waiting
            // count changed.
            return Objects.equals(mOrgCode, other.mOrgCode) && mCount == other.mCount;
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields equals compares, keeping the two consistent for sets and
            // maps.
            return Objects.hash(mOrgCode, mCount);
        }
    }
}

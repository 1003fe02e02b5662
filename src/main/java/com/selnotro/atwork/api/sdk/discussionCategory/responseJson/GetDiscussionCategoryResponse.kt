/*
 * Parsed reply to the category listing, adding to BasicResponseJSON a result list that defaults to
 * empty.
 */
package com.selnotro.atwork.api.sdk.discussionCategory.responseJson

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON
import com.google.gson.annotations.SerializedName

class GetDiscussionCategoryResponse : BasicResponseJSON() {

    @SerializedName("result")
    var result: List<DiscussionCategoryEntry> = ArrayList()

    /**
     * An entry carries the owner, domain and sort order on top of the fields DiscussionCategory
     * sends.
     */
    class DiscussionCategoryEntry {

        @SerializedName("domain_id")
        var domainId: String = ""

        // The JSON owner_id lands in userId, and id lands in categoryId below.
        @SerializedName("owner_id")
        var userId: String = ""

        @SerializedName("id")
        var categoryId: String = ""

        @SerializedName("name")
        var name: String = ""

        @SerializedName("inherent")
        var isInherent: Boolean = false

        @SerializedName("discussion_ids")
        var discussionIds: ArrayList<String> = ArrayList()

        // Stays 0 when the server omits sort.
        @SerializedName("sort")
        var sort: Int = 0
    }

    companion object
}

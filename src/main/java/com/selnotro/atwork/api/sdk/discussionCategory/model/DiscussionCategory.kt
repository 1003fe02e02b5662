/*
 * One category as posted by the add and modify calls. Gson maps each field by its JSON name, and
 * an unset field keeps its empty or false default.
 */
package com.selnotro.atwork.api.sdk.discussionCategory.model

import com.google.gson.annotations.SerializedName

class DiscussionCategory {

    @SerializedName("name")
    var name: String = ""

    @SerializedName("id")
    var id: String = ""

    @SerializedName("inherent")
    var inherent: Boolean = false

    @SerializedName("discussion_ids")
    var discussionIds: ArrayList<String> = ArrayList()

}

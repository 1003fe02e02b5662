package com.selnotro.atwork.api.sdk.discussionCategory.responseJson

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON
import com.google.gson.annotations.SerializedName

/**
 * Reply to adding or saving categories: the user's whole category list as the server keeps it.
 */
class ModifyDiscussionCategoryResponse : BasicResponseJSON() {

    @SerializedName("result")
    var result: List<GetDiscussionCategoryResponse.DiscussionCategoryEntry> = ArrayList()
}

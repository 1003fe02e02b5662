package com.selnotro.atwork.infrastructure.model.discussionCategory

/**
 * A discussion category as the database keeps it (inherent: 1 for the default category, else 0);
 * its discussions are rows of the relationship table.
 */
class DiscussionCategoryInfo {

    var categoryId: String? = null

    var name: String? = null

    var sort: Int = 0

    var type: Int = 0

    var inherent: Int = 0

    var discussionIds: ArrayList<String>? = null
}

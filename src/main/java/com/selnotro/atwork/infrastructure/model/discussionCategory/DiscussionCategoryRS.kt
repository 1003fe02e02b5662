package com.selnotro.atwork.infrastructure.model.discussionCategory

/**
 * One discussion in one category (a row of the relationship table).
 */
class DiscussionCategoryRS {

    var categoryId: String? = null

    var discussionId: String? = null
}

package life.lifeos.feature.roomlist.search

/** A failed request's recovery affordance. */
class RetryButton(
    val title: String,
    val testId: String,
)

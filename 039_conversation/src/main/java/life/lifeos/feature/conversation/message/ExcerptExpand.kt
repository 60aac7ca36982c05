package life.lifeos.feature.conversation.message

/**
 * The full-text expansion affordance on a long message: the test hook and the
 * callback that expands the bubble.
 */
class ExcerptExpand(
    val testId: String,
    val onClick: () -> Unit,
)

package life.lifeos.core.designsystem

/** Search row action for a pinned result. */
class SearchHitUnpin(
    val title: String,
    val testId: String,
    val busy: Boolean,
    val onClick: () -> Unit,
)

package life.lifeos.core.designsystem

/**
 * One selectable target of a segment row. [title] is its label; [testId] tags
 * it; [pill] tells whether the indicator pill sits on it and defaults to
 * [selected]; [select] selects it.
 */
internal class SegmentTarget(
    val title: String,
    val testId: String,
    val selected: Boolean,
    val pill: Boolean = selected,
    val select: () -> Unit,
)

package life.lifeos.core.designsystem

/**
 * A collapsible fold-out section: [open] is the section's current expanded state,
 * [onToggle] is called to toggle it, and [testId] is its test tag.
 */
class SectionFold(
    val open: Boolean,
    val testId: String,
    val onToggle: () -> Unit,
)

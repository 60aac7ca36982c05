package life.lifeos.core.designsystem

/** A collapsible group of steps with its title and expand/collapse toggle. */
class StepsFold(
    val title: String,
    val steps: List<StepItem>,
    val expanded: Boolean,
    val toggle: () -> Unit,
)

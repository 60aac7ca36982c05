package life.lifeos.core.designsystem

/** A checkbox's label, its [testId], and the [toggle] action it runs. */
class CheckboxTarget(
    val label: String,
    val testId: String,
    val toggle: (Boolean) -> Unit,
)

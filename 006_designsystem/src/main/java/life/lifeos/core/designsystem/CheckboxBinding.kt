package life.lifeos.core.designsystem

/** Binds a checkbox's test id to its toggle action. */
internal class CheckboxBinding(val testId: String, val toggle: (Boolean) -> Unit)

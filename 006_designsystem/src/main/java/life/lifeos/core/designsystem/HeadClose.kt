package life.lifeos.core.designsystem

/**
 * Close configuration for a header: whether it can be dismissed, what closing does,
 * and whether the close control is shown at all.
 */
class HeadClose(
    val dismissible: Boolean,
    val perform: () -> Unit,
    val shown: Boolean = true,
)

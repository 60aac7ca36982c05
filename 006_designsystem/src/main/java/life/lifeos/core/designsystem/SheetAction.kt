package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/** A titled action with its click handler and enabled and busy flags. */
@Immutable
class SheetAction(
    val title: String,
    val testId: String,
    val enabled: Boolean = true,
    val busy: Boolean = false,
    val onClick: () -> Unit,
)

package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/** What a button does when pressed, and how it identifies itself to tests. */
@Immutable
internal data class ButtonTarget(
    val testId: String,
    val onClick: () -> Unit,
    val enabled: Boolean,
    val busy: Boolean,
    val fullWidth: Boolean,
)

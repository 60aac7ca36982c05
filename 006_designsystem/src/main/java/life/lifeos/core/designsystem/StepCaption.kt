package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * A step's secondary line; [singleLine] marks whether it should be kept to one line.
 */
@Immutable
public data class StepCaption(
    val text: String,
    val singleLine: Boolean = false,
)

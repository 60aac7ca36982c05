package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * One rendered step: its [id], [title] and [state].
 */
@Immutable
public data class StepItem(
    val id: String,
    val title: String,
    val state: StepState,
)

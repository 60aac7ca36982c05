package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDecoration

/**
 * Per-state presentation of a step, in one place instead of branches at the use sites.
 */
internal enum class StepLook(
    val style: TextStyle,
    val decoration: TextDecoration?,
) {
    Done(TextStyle.BodyS, decoration = null),

    Active(TextStyle.Label, decoration = null),

    Pending(TextStyle.BodyS, decoration = null),

    Cancelled(TextStyle.BodyS, decoration = TextDecoration.LineThrough),
    ;

    @Composable
    fun color(): Color =
        when (this) {
            Done -> Palette.inkSecondary
            Active -> Palette.ink
            // Pending and Cancelled share a color, and only the line-through tells them apart.
            Pending, Cancelled -> Palette.inkFaint
        }

    companion object {
        /**
         * Failed looks Done, and Unknown looks Pending, so an unrecognised state still renders.
         */
        fun of(state: StepState): StepLook =
            when (state) {
                StepState.Done, StepState.Failed -> Done
                StepState.Active -> Active
                // Unknown is matched by type because it is a class carrying raw, not a single
                // object.
                StepState.Pending, is StepState.Unknown -> Pending
                StepState.Cancelled -> Cancelled
            }
    }
}

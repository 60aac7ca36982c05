/*
 * Fixed padding and gap values for the sheet's intro and steps, drawn from the shared Spacing
 * scale.
 */
package life.lifeos.feature.telegram.connect

import androidx.compose.foundation.layout.PaddingValues
import life.lifeos.core.designsystem.Spacing

/** Internal spacing for each step of the sheet. */
object StepFrame {
    val introPadding: PaddingValues =
        PaddingValues(
            horizontal = Spacing.step4,
            vertical = Spacing.step5,
        )
    /**
     * The top is step6 plus step2, while start and end use md rather than the step scale.
     */
    val stepPadding = PaddingValues(start = Spacing.md, end = Spacing.md, top = Spacing.step6 + Spacing.step2, bottom = Spacing.step5)
    val introGap = Spacing.step3
    val stepGap = Spacing.step5
}

package life.lifeos.core.designsystem

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Inset step from a rail label to its control's leading edge. */
enum class SettingButtonLead(internal val gap: Dp) {
  /**
   * None keeps the control flush with the label's edge.
   */
  None(0.dp),
  Line(Spacing.step3),
  Field(Spacing.step4),
  Button(Spacing.step2),
}

package life.lifeos.core.designsystem

import androidx.compose.ui.unit.Dp

/**
 * The three [Spinner] sizes. Each is an outer box, a stroke width, and the diameter the arc is drawn
 * on. [Lg] uses its own stroke width rather than the shared outline.
 */
enum class SpinnerSize(internal val box: Dp, internal val stroke: Dp, internal val ring: Dp) {
  Sm(Metrics.iconSizeSm, DetailMetrics.outline, Metrics.spinnerRingSm),
  Md(Metrics.iconSizeCompact, DetailMetrics.outline, Metrics.spinnerRingMd),
  /**
   * Lg is the only size that doesn't use DetailMetrics.outline, so changing outline leaves Lg's
   * stroke as is.
   */
  Lg(Metrics.iconSize, DetailMetrics.spinnerStrokeLg, Metrics.spinnerRingLg),
}

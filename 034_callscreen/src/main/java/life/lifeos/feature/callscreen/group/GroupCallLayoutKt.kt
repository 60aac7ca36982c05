@file:JvmName("GroupCallLayoutKt")

package life.lifeos.feature.callscreen.group

import androidx.compose.ui.unit.Dp

import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Spacing

/**
 * Scene heights below this count as small: one tile strip plus a step of spacing.
 */
internal val SMALL_BELOW: Dp = Metrics.callTileStripHeight + Spacing.step6

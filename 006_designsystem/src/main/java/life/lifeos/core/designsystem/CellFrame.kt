/*
 * Pairs a read-only width with a start offset, both in Dp.
 */
package life.lifeos.core.designsystem

import androidx.compose.ui.unit.Dp

class CellFrame(val width: Dp, val start: Dp)

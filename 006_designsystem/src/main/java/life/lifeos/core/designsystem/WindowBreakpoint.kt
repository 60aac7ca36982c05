package life.lifeos.core.designsystem

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Breiten-Schwellen, ab denen ein Window als breit bzw. sehr breit zählt.
 */
object WindowBreakpoint {
    /** Ab dieser Breite gilt das Window als breit. */
    val wide: Dp = 960.dp

    /** Ab dieser Breite gilt das Window als sehr breit. */
    val extraWide: Dp = 1440.dp
}

package life.lifeos.core.shell.ui

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.navigation.Route

/**
 * The views a composition root supplies to the shell: the root screen, the
 * content for each route, and optional overrides for the card width, the rail,
 * the column overlays and the sheet footer.
 */
class ShellViews(
    val root: @Composable () -> Unit,
    val route: (Route) -> @Composable () -> Unit,
    /** The card's width class for a route (M by default). */
    val card: (Route) -> ModalWidth = { ModalWidth.M },
    /** Rail content. */
    val rail: @Composable () -> Unit = {},
    /** Column-only overlay content. */
    val columnOverlays: @Composable () -> Unit = {},
    /** Adaptive-sheet footer content. */
    val sheetFooter: @Composable () -> Unit = {},
)

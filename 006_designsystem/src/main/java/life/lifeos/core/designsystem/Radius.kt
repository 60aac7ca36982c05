/*
 * Fixed corner radii in dp, kept as named constants; declaration order does not follow size.
 */
package life.lifeos.core.designsystem

import androidx.compose.ui.unit.dp

object Radius {
    val xs = 2.dp
    val sm = 6.dp
    val md = 8.dp
    val lg = 12.dp
    val xl = 14.dp
    val control = 4.dp
    /**
     * xl2 through xl6 extend the scale beyond xl.
     */
    val xl2 = 16.dp
    val dropNotice = 18.dp
    val xl3 = 20.dp
    val xl4 = 24.dp
    val xl5 = 28.dp
    val cornerSheet = 28.dp
    val xl6 = 36.dp
    val full = 999.dp
}

/*
 * Fixed Dp spacing scale for the design system; several names share a value, so editing one leaves
 * the others with that value unchanged.
 */
package life.lifeos.core.designsystem

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object Spacing {
    val none: Dp = 0.dp
    val hair: Dp = 1.dp
    /**
     * Equals step2 at 8.dp; xs3 is the smaller 4.dp.
     */
    val xs2: Dp = 8.dp
    val step1: Dp = 4.dp
    val step2: Dp = 8.dp
    val xs: Dp = 12.dp
    val sm: Dp = 16.dp
    val md: Dp = 20.dp
    val lg: Dp = 24.dp
    val xl: Dp = 28.dp
    val step5: Dp = 24.dp
    val step6: Dp = 32.dp
    val n14: Dp = 14.dp
    val n18: Dp = 18.dp
    val xl2: Dp = 32.dp
    val step3: Dp = 12.dp
    val step4: Dp = 16.dp

    val n10: Dp = 10.dp

    val n6: Dp = 6.dp
    val xs3: Dp = 4.dp
    val xs4: Dp = 2.dp

    /**
     * Same 2.dp as xs4.
     */
    val section: Dp = 2.dp
}

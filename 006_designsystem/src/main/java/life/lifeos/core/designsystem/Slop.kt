/*
 * Sealed set of gesture outcomes; a `when` over it must handle all four cases.
 */
package life.lifeos.core.designsystem

import androidx.compose.ui.input.pointer.PointerInputChange

sealed interface Slop {
    data object Tap : Slop

    data object Vertical : Slop

    data object Cancelled : Slop

    data class Horizontal(
        val over: Float,
        val change: PointerInputChange,
    ) : Slop
}

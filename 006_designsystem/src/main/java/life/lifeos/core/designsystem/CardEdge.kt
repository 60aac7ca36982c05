package life.lifeos.core.designsystem

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape

/**
 * Where a row sits inside the group it belongs to — which corners it rounds, and whether another
 * row of the group is above it. The shape is driven by position, not by the row.
 */
enum class CardEdge {
    Only,
    First,
    Middle,
    Last,
    ;

    val shape: Shape
        get() = when (this) {
            Only -> CardShape
            First -> RoundedCornerShape(topStart = Radius.xl3, topEnd = Radius.xl3)
            Middle -> RectangleShape
            Last -> RoundedCornerShape(bottomStart = Radius.xl3, bottomEnd = Radius.xl3)
        }

    /** True for rows that have another row of the group above them. */
    val continuesAbove: Boolean get() = this == Middle || this == Last

    companion object {
        /**
         * Checking count 1 first makes a lone row Only rather than First. For count 3, indexes 0,
         * 1 and 2 give First, Middle and Last.
         */
        fun at(index: Int, count: Int): CardEdge = when {
            count == 1 -> Only
            index == 0 -> First
            // Any index outside 0 until count falls through to Middle.
            index == count - 1 -> Last
            else -> Middle
        }
    }
}

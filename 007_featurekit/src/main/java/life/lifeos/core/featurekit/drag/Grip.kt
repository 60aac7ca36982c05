package life.lifeos.core.featurekit.drag

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange

// One tracked pointer: the finger/cursor currently holding a press.
internal class Grip(
    val id: PointerId,
    pos: Offset,
    val mouse: Boolean,
    private val slop: Float,
) {
    // Where the press is now.
    var last = pos

    // Where the press began.
    private val start = last

    // Whether it has travelled far enough to count as a drag.
    fun moved(at: Offset) = (at - start).getDistance() > slop

    // This pointer's own change within a pointer event.
    fun mine(event: PointerEvent): PointerInputChange? = event.changes.firstOrNull { it.id == id }
}

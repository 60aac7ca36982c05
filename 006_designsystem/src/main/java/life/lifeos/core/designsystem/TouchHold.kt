package life.lifeos.core.designsystem

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.platform.ViewConfiguration

/**
 * The touch-hold → show → release → dismiss state machine. When [byTouch] is set, a touch
 * Press shows the tooltip after [ViewConfiguration.longPressTimeoutMillis]; a touch Release,
 * or a finger moved past the touch slop, hides it again. A non-touch Press hides it.
 */
internal class TouchHold(
    private val trigger: TooltipTrigger,
    private val configuration: ViewConfiguration,
    private val byTouch: Boolean,
) {
    private var touchedAt: Offset? = null

    fun on(event: PointerEvent) {
        val touch = event.isTouch()
        // Only the first pointer change is read; other pointers are ignored.
        val position = event.changes.first().position
        when (event.type) {
            // Non-touch presses hide the tooltip even when byTouch is off.
            PointerEventType.Press ->
                if (!touch) trigger.hide() else if (byTouch) press(position)
            PointerEventType.Release -> if (touch) release()
            PointerEventType.Move -> if (touch && movedTooFar(position)) release()
            else -> Unit
        }
    }

    private fun press(position: Offset) {
        touchedAt = position
        trigger.show(configuration.longPressTimeoutMillis)
    }

    private fun release() {
        touchedAt = null
        trigger.hide()
    }

    private fun movedTooFar(position: Offset): Boolean {
        // With no recorded press, moves never hide, since there is no origin to measure from.
        val origin = touchedAt ?: return false
        // Strictly past the slop: with slop 8, a move of (6, 8) is distance 10 and hides.
        return (position - origin).getDistance() > configuration.touchSlop
    }
}

package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.pointerInput

/** Keeps the tooltip of [trigger] open while the pointer is over this element. */
fun Modifier.holdsOpen(trigger: TooltipTrigger): Modifier =
    pointerInput(trigger) {
        awaitPointerEventScope {
            while (true) {
                // The Initial pass sees each event before children can consume it, so hovering a
                // child still keeps the tooltip open.
                when (awaitPointerEvent(PointerEventPass.Initial).type) {
                    PointerEventType.Enter -> trigger.stay()
                    PointerEventType.Exit -> trigger.leave()
                    else -> Unit
                }
            }
        }
    }

@Composable
fun rememberTooltipTrigger(grace: Long = 0L): TooltipTrigger {
    val scope = rememberCoroutineScope()
    // A new grace value builds a new trigger, and the old trigger's state is dropped.
    return remember(scope, grace) { TooltipTrigger(scope, grace) }
}

/**
 * Drives [trigger] from this element: shows it after [hoverDelay] when a non-touch pointer
 * enters, hides it on exit, and hands other events to a touch hold when [holds] is set.
 */
fun Modifier.tooltipTrigger(
    trigger: TooltipTrigger,
    hoverDelay: Long,
    holds: Boolean = true,
    byTouch: Boolean = true,
): Modifier =
    pointerInput(trigger, hoverDelay, holds, byTouch) {
        // Changing any key restarts this block, so a fresh hold is built each time.
        val touch = if (holds) TouchHold(trigger, viewConfiguration, byTouch) else null
        watchPointer(trigger, hoverDelay, touch)
    }

private suspend fun PointerInputScope.watchPointer(
    trigger: TooltipTrigger,
    hoverDelay: Long,
    hold: TouchHold?,
) = awaitPointerEventScope {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        when {
            event.type == PointerEventType.Enter -> {
                // A touch Enter shows nothing here; touch input is left to the hold, if there is
                // one.
                if (!event.isTouch()) trigger.show(hoverDelay)
            }
            event.type == PointerEventType.Exit -> trigger.leave()
            else -> hold?.on(event)
        }
    }
}

/**
 * One touch change marks the whole event as touch.
 */
private fun PointerEvent.isTouch(): Boolean = changes.any { it.type == PointerType.Touch }

package life.lifeos.core.designsystem

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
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

/**
 * State holder for a tooltip's trigger behaviour.
 *
 * Holds the current [visible] flag and resolves the trigger rules with one timer:
 * - [show] waits the given delay before revealing; a later call cancels a pending timer.
 * - [leave] hides after [grace] when the tooltip is showing, or right away otherwise.
 */
@Stable
class TooltipTrigger(private val scope: CoroutineScope, private val grace: Long) {
  /** Whether the bubble is currently shown. */
  var visible by mutableStateOf(false)
    internal set

  /** Whether a tap pinned it open. */
  var pinned by mutableStateOf(false)
    private set

  /**
   * show and the grace hide share this one timer. Each entry point cancels it first, so at most
   * one delayed change is pending.
   */
  private var timer: Job? = null

  /** Reveal after [afterMillis], unless a [leave] cancels it first or the tooltip is already open. */
  fun show(afterMillis: Long) {
    timer?.cancel()
    // The timer is cancelled before this check. Pointing back during the grace period therefore
    // keeps an open tooltip up.
    if (visible) return
    timer = scope.launch {
      delay(afterMillis)
      visible = true
    }
  }

  /**
   * Hide after [grace] when the tooltip is showing and a grace period is set, otherwise hide
   * right away.
   */
  fun leave() {
    if (pinned) return // a tapped tooltip stays open until a tap elsewhere
    timer?.cancel()
    // When the tooltip is hidden, hide() also cancels a pending show. A grace of 0 hides at once.
    if (visible && grace > 0) {
      timer = scope.launch {
        delay(grace)
        visible = false
      }
    } else {
      hide()
    }
  }

  /** The pointer entered the bubble — keep it open (no-op if already hidden). */
  fun stay() {
    if (visible) timer?.cancel()
  }

  /** Tap to reveal: show immediately and stay until a tap elsewhere dismisses it. */
  fun pin() {
    // Cancelling here stops a pending grace hide from closing a pinned tooltip.
    timer?.cancel()
    pinned = true
    visible = true
  }

  /** Dismiss unconditionally (e.g. the anchor scrolled out from under it). */
  fun hide() {
    timer?.cancel()
    pinned = false
    visible = false
  }
}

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
internal fun PointerEvent.isTouch(): Boolean = changes.any { it.type == PointerType.Touch }

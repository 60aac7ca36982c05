package life.lifeos.core.designsystem

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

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

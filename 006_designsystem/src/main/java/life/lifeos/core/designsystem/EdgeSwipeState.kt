package life.lifeos.core.designsystem

import androidx.compose.animation.core.animate
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * One row's swipe state.
 *
 * @property group the place a row reports to when it opens and closes.
 * @property scope the scope a settle animates in.
 */
@Stable
class EdgeSwipeState(
    private val group: SwipeRowGroup,
    private val scope: CoroutineScope,
    private val haptic: (Haptic) -> Unit,
) {
    /** Horizontal offset from the closed position. Its sign names the side being pulled. */
    var offset: Float by mutableFloatStateOf(0f)
        private set

    /** Sizes the panels and the resting positions. */
    var geometry: SwipeGeometry by mutableStateOf(SwipeGeometry(0f, 0f, 0f, 0f))

    /** Whether settles animate. */
    var animated: Boolean = true

    /** The row's layout coordinates, once placed. */
    var placed: LayoutCoordinates? = null

    /** Reads the row's window bounds, or [Rect.Zero] while it is not attached. */
    var bounds: () -> Rect = { placed?.takeIf(LayoutCoordinates::attachedUpToRoot)?.boundsInWindow() ?: Rect.Zero }

    /** Called with the side of a completed full swipe. */
    var onFullSwipe: (EdgeSide) -> Unit = {}

    /** The settle in flight, cancelled before any new motion. */
    private var animation: Job? = null

    /** Whether the drag is already past the full-swipe threshold. */
    private var armed = false

    /** Whether a panel is pulled to either side. */
    val isOpen: Boolean get() = offset != 0f

    /** Drags by [delta] toward [side] within the geometry's limit, with a haptic when the threshold is crossed. */
    fun dragBy(
        delta: Float,
        side: EdgeSide,
    ) {
        // Clamp before testing the threshold, so the haptic follows the offset actually shown.
        offset = geometry.limit(offset + delta, side)
        val reaches = geometry.isFullSwipe(offset)
        // The haptic fires only when the threshold is crossed, either way; further movement past
        // it stays silent.
        if (reaches == armed) return
        armed = reaches
        // Warning on arming, Selection on backing out below the threshold.
        haptic(if (reaches) Haptic.Warning else Haptic.Selection)
    }

    /** Cancels whatever is in flight. */
    fun stop() {
        animation?.cancel()
    }

    /** Decides what to do with the row once the finger lifts. */
    fun release(velocity: Float) {
        when (val decision = geometry.release(offset, velocity)) {
            SwipeRelease.Close -> {
                close()
            }

            is SwipeRelease.Open -> {
                group.opened(this)
                settle(geometry.restingOffset(decision.side))
            }

            is SwipeRelease.FullSwipe -> {
                // Settle back to zero and report closed before the callback runs.
                close()
                haptic(Haptic.Impact)
                onFullSwipe(decision.side)
            }
        }
    }

    /** Closes the panel. */
    fun close() {
        group.closed(this)
        settle(0f)
    }

    /** Clamps the offset to the current geometry without animating. */
    fun refit() {
        // Unlike settle, this leaves any running animation and the armed flag untouched.
        offset = geometry.limit(offset)
    }

    /** Animates to [target], or lands there at once when motion is not animated. */
    private fun settle(target: Float) {
        // Two settles must never write the offset at once.
        animation?.cancel()
        // Reset, so the next drag's first crossing fires its haptic again.
        armed = false
        // No job is launched here, so a later stop has nothing to cancel.
        if (!animated) {
            offset = target
            return
        }
        animation = scope.launch {
            animate(
                initialValue = offset,
                targetValue = target,
                initialVelocity = 0f,
                animationSpec = Motion.ease(),
            ) { value, _ ->
                offset = value
            }
        }
    }
}

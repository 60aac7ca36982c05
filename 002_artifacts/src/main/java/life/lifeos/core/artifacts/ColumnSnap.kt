package life.lifeos.core.artifacts

import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.calculateTargetValue
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollScope
import life.lifeos.core.designsystem.Motion
import kotlin.math.abs

/**
 * Fling behaviour for tables: instead of decaying freely, the scroll lands on the column stop
 * nearest to where the decay would have ended.
 */
internal class ColumnSnap(
    private val scroll: ScrollState,
    private val frame: UiTableFrame,
    private val decay: DecayAnimationSpec<Float>,
) : FlingBehavior {

    override suspend fun ScrollScope.performFling(initialVelocity: Float): Float {
        val from = scroll.value.toFloat()
        val max = scroll.maxValue.toFloat()
        // The decay target from 0 is the fling distance, and the landing point is clamped to the
        // scrollable range.
        val reaches = (from + decay.calculateTargetValue(0f, initialVelocity)).coerceIn(0f, max)
        // The end of the scroll range is always a stop.
        val nearest = frame.stops.map { it.toFloat().coerceAtMost(max) }.plus(max)
            .minBy { abs(it - reaches) }
        // carried counts the distance scrollBy actually consumed, so distance not consumed in one
        // frame is asked for again in the next.
        var carried = 0f
        // Animate the whole distance and scroll by each step's delta.
        animate(0f, nearest - from, animationSpec = Motion.ease()) { value, _ ->
            carried += scrollBy(value - carried)
        }
        // The snap uses up the whole fling, so no velocity is left over.
        return 0f
    }
}

package life.lifeos.core.designsystem

import androidx.compose.animation.core.animate
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.LayoutIdParentData
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.testTag
import kotlin.math.roundToInt

/**
 * Moves the selection indicator from the segment it rested on to the newly selected one;
 * [step] runs from 0 to 1 across that span.
 */
internal class SegmentSlide {
    var step by mutableFloatStateOf(1f)
    var moving by mutableStateOf(false)

    // Counts the selection changes that start a slide.
    var turn = 0
        private set

    private var from = -1
    private var to = -1

    fun select(index: Int, still: Boolean) {
        // Selecting the current target again leaves a slide under way untouched.
        if (index == to) return
        val prev = to
        to = index
        // A first selection, a cleared selection or a still change jumps straight to the target
        // with no slide.
        if (prev < 0 || index < 0 || still) {
            from = index
            moving = false
            step = 1f
            return
        }
        from = prev
        step = 0f
        moving = true
        turn++
    }

    suspend fun run() {
        if (!moving) return
        animate(0f, 1f, animationSpec = Motion.standard(false)) { p, _ -> step = p }
        // Once this is cleared, measure returns null and the indicator is no longer placed.
        moving = false
    }

    /** Where the slider sits now, measured once its segments are; null when it is not moving. */
    fun measure(indicator: Measurable?, placeables: List<Placeable>, xs: List<Int>): Placed? {
        // These index checks stop a selection beyond the current segment count from being read.
        return if (indicator != null && moving && from in placeables.indices && to in placeables.indices) {
            // At step 0 the indicator matches the old segment's size and position, and at 1 the
            // new one's.
            val width = lerp(placeables[from].width, placeables[to].width, step)
            Placed(
                indicator.measure(Constraints.fixed(width, placeables[to].height)),
                lerp(xs[from], xs[to], step),
            )
        } else {
            null
        }
    }

    /** The measured indicator and its x offset, as returned by [measure]. */
    class Placed(val placeable: Placeable, val x: Int)
}

/** The layout id and test tag of the sliding indicator. */
const val SEGMENT_INDICATOR = "segment-indicator"

/**
 * The sliding indicator, a raised circle-shaped surface. It is only composed
 * while [slide] is moving; otherwise nothing is emitted.
 */
@Composable
internal fun SegmentIndicator(
    slide: SegmentSlide,
) {
    // At rest nothing is emitted, so a parent that looks for the indicator by layout id finds no
    // such child.
    if (!slide.moving) return
    // The layout id is what isIndicator matches. The test tag reuses the same string, so tests can
    // find the indicator by that one name.
    Box(
        modifier =
            Modifier
                .layoutId(SEGMENT_INDICATOR)
                .testTag(SEGMENT_INDICATOR)
                .elevation(Elevation.raised, CircleShape, Palette.surface),
    )
}

/** Linear interpolation between two integers, rounded to the nearest integer. */
internal fun lerp(
    start: Int,
    end: Int,
    fraction: Float,
): Int = (start + (end - start) * fraction).roundToInt()

/** Whether a measurable is the sliding indicator, by its layout id. */
internal fun IntrinsicMeasurable.isIndicator(): Boolean = (parentData as? LayoutIdParentData)?.layoutId == SEGMENT_INDICATOR

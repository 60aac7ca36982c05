package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.LayoutIdParentData
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.testTag
import kotlin.math.roundToInt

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

/*
 * Draws the captions and page dots that hang around a strip of chips. PlaceCaptionLayer composes
 * one caption per distance in a carousel chain, plus optional dots, and its measure policy places
 * them in the strip's coordinates from anchor rects and centres recomputed from the live swipe
 * each layout pass. Neighbour captions fade in while the carousel is moving and fade out at rest.
 * LiftedCaption and LiftedDots are standalone layouts that place a single caption above a chip or
 * a dots row below it, both built from the shared CaptionLine and PlaceDots.
 */
package life.lifeos.core.designsystem

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import kotlin.math.roundToInt

@Composable
internal fun <ID : Any> PlaceCaptionLayer(
    stops: Map<Int, CaptionStop<ID>>,
    swipe: FolderSwipeState?,
    anchors: StripAnchors<ID>,
) {
    // Distance 0 is the current stop; without it the layer composes nothing.
    val current = stops[0] ?: return
    // derivedStateOf means recomposition happens only when moving or shown actually changes, not
    // on every swipe frame.
    val moving by remember(stops, swipe) {
        derivedStateOf { CaptionCarousel.of(stops, swipe).moving }
    }
    val shown by remember(stops, swipe) {
        derivedStateOf { CaptionCarousel.of(stops, swipe).shown }
    }

    // Reduce motion snaps the neighbours' fade instead of animating it.
    val fade by animateFloatAsState(
        targetValue = if (moving) 1f else 0f,
        animationSpec = if (reduceMotion()) tween(0) else tween(150),
        label = "place-neighbours",
    )

    // The chain comes from a carousel at rest, so the set of composed lines depends only on stops
    // and not on swipe progress.
    val chain = remember(stops) { CaptionCarousel(stops, 0, 0f, CaptionPhase.Rest).chain }
    Layout(
        content = {
            for (distance in chain) {
                // Only the current caption keeps a test tag and semantics; neighbours are hidden
                // from accessibility.
                val descriptor =
                    if (distance == 0) Modifier.testTag(PLACE_CAPTION) else Modifier.clearAndSetSemantics {}
                // Alpha is computed inside graphicsLayer, so swipe changes only redraw the line.
                // For example, opacity 0.6 and fade 0.5 give a neighbour 0.3, while the current
                // line keeps its own opacity.
                CaptionLine(
                    text = stops.getValue(distance).text,
                    color = Palette.inkMuted,
                    modifier = Modifier
                        .layoutId(distance)
                        .then(descriptor)
                        .graphicsLayer {
                            // Only the neighbours fade with the gesture.
                            alpha =
                                CaptionCarousel.of(stops, swipe).opacity(distance) *
                                    (if (distance == 0) 1f else fade)
                        },
                )
            }
            shown?.let {
                // The dots use a String layout id, so they cannot collide with the Int distances
                // used by the captions.
                PlaceDots(count = it.dots, index = it.index, modifier = Modifier.layoutId(DOTS))
            }
        },
        measurePolicy = remember(stops, swipe, chain, anchors, current) {
            MeasurePolicy { measurables, constraints ->
                // Measure loose, bounded only by the available width.
                val captions = measurables.associate { m ->
                    m.layoutId to m.measure(Constraints(maxWidth = constraints.maxWidth))
                }
                // The layer reports the container's size, but children may be placed outside it,
                // such as above the chip top.
                layout(constraints.maxWidth, constraints.minHeight) {
                    // The carousel is read here during layout, so positions follow the swipe
                    // without recomposing.
                    val live = CaptionCarousel.of(stops, swipe)

                    // A missing anchor skips placement this frame.
                    val widths = chain.associateWith {
                        // Every chain distance has a measured caption because the content was
                        // composed from the same chain.
                        captions.getValue(it).width.toFloat()
                    }
                    val centres =
                        CaptionChain.centres(
                            live,
                            widths,
                            anchors.rects,
                            PlaceCarousel.gap.toPx(),
                        ) ?: return@layout
                    val drop = DetailMetrics.placeCaptionGap.roundToPx()
                    // All captions share one row, aligned to the top of the current stop's chip.
                    val top = anchors.rects[current.chip] ?: return@layout
                    val strip = anchors.offset
                    for (distance in chain) {
                        // For example, strip x 10, centre 200 and width 80 give x 170; strip y 0,
                        // top 50, drop 8 and height 20 give y 22, leaving the bottom edge 8px
                        // above the chip.
                        val text = captions.getValue(distance)
                        /* Inside the strip's coordinates, shifted by wherever the strip
                         * sits this frame. */
                        text.place(
                            (strip.x + centres.getValue(distance) - text.width / 2f).roundToInt(),
                            (strip.y + top.top).roundToInt() - drop - text.height,
                        )
                    }

                    // Dots are centred under the shown stop's chip, one drop below its bottom, and
                    // are skipped if that rect or the dots are absent.
                    live.shown?.let { shownStop ->
                        val dotsRect = anchors.rects[shownStop.chip] ?: return@let
                        val dots = captions[DOTS] ?: return@let
                        dots.place(
                            (strip.x + dotsRect.center.x - dots.width / 2f).roundToInt(),
                            (strip.y + dotsRect.bottom).roundToInt() + drop,
                        )
                    }
                }
            }
        },
    )
}

@Composable
fun LiftedCaption(text: String, chipWidth: Float) {
    Layout(
        content = { CaptionLine(text = text, color = Palette.ink, modifier = Modifier) },
        measurePolicy = remember(chipWidth) {
            // The text is measured unconstrained and the layout reports zero size, so it takes no
            // space and draws above its origin. For example, chip width 100 and text width 60 give
            // x 20.
            MeasurePolicy { measurables, _ ->
                val text = measurables.single().measure(Constraints())
                // Centred over the chip, above it.
                layout(0, 0) {
                    text.place(
                        ((chipWidth - text.width) / 2f).roundToInt(),
                        -DetailMetrics.placeCaptionGap.roundToPx() - text.height,
                    )
                }
            }
        },
    )
}

@Composable
fun LiftedDots(count: Int, index: Int) {
    Layout(
        content = { PlaceDots(count, index, Modifier) },
        measurePolicy = remember {
            MeasurePolicy { measurables, constraints ->
                // Reports the source menu drop as its height and centres the dots horizontally.
                val dots = measurables.single().measure(Constraints())
                // The dots are centred with integer division; for example, max width 300 and dots
                // width 40 give x 130.
                layout(constraints.maxWidth, DetailMetrics.sourceMenuDrop.roundToPx()) {
                    dots.place(
                        (constraints.maxWidth - dots.width) / 2,
                        DetailMetrics.placeCaptionGap.roundToPx(),
                    )
                }
            }
        },
    )
}

@Composable
private fun CaptionLine(text: String, color: Color, modifier: Modifier) {
    // Captions stay on one line, ellipsized when too wide.
    LifeOSText(
        text = text,
        style = TextStyle.Caption,
        modifier = modifier,
        color = color,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
private fun PlaceDots(count: Int, index: Int, modifier: Modifier) {
    Row(
        modifier = modifier
            .testTag(PLACE_DOTS)
            .clearAndSetSemantics {},
        horizontalArrangement = Arrangement.spacedBy(DetailMetrics.placeDotGap),
        verticalAlignment = Alignment.Top,
    ) {
        // The dot at index is drawn in full accent and the rest at the idle opacity; an index
        // outside 0 until count highlights none.
        for (dot in 0 until count) {
            Box(
                modifier = Modifier
                    .size(DetailMetrics.placeDot)
                    .background(
                        if (dot == index) Palette.accent else Palette.accent.copy(alpha = PlaceCarousel.dotIdleOpacity),
                        CircleShape,
                    ),
            )
        }
    }
}

/**
 * These are test tags for the current caption and the dots row.
 */
private const val PLACE_CAPTION = "folder-caption"
private const val PLACE_DOTS = "folder-dots"
private const val DOTS = "dots"

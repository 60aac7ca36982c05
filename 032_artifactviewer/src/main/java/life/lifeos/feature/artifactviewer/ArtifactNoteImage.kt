/*
 * Lets the user pick a point or a rectangular region on a note's bitmap and draws the current
 * choice over it. ArtifactNoteImage stacks the image surface, a hint, two shortcut buttons and the
 * fields. Taps, drags and both buttons all send their result to model.choose, and model.selection
 * flows back into NoteImageMarks, which draws it. NoteImageSurface passes touch positions in
 * layout pixels to ArtifactNoteSelection, and calls model.invalidate when a resize would leave a
 * point selection measured against the old size. While model.busy is true the buttons are disabled
 * and the gesture block returns without waiting for touches.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntSize
import life.lifeos.core.contracts.ArtifactSelectionImage
import life.lifeos.core.contracts.ArtifactSelectionPoint
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** Renders the selectable note image with its selection shortcuts and fields. */
@Composable
fun ArtifactNoteImage(
    model: ArtifactNoteModel,
    image: NoteImage,
) {
    NoteImageSurface(model, image)
    LifeOSText(
        text(StringKeys.conversationArtifactsSurfacePointerHint),
        style = TextStyle.Caption,
        color = Palette.inkMuted,
    )
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        // The center shortcut passes the position (0.5, 0.5) against a 1x1 size, so the position
        // is already a fraction of that size, whatever the image is laid out at.
        LifeOSButton(
            text(StringKeys.conversationArtifactsSurfaceCenterPoint),
            onClick = {
                model.choose(
                    ArtifactNoteSelection.point(
                        Offset(0.5f, 0.5f),
                        IntSize(1, 1),
                        image.natural,
                    ),
                )
            },
            kind = ButtonKind.Outline,
            enabled = !model.busy,
            size = ButtonSize.Compact,
            testId = "artifact-note-center-point",
        )
        // Chooses an image selection with the values 1.0, 1.0, 0.0, 0.0, which NoteImageMarks
        // draws as a frame around the whole canvas.
        LifeOSButton(
            text(StringKeys.conversationArtifactsSurfaceWholeImage),
            onClick = { model.choose(ArtifactSelectionImage(1.0, 1.0, 0.0, 0.0)) },
            kind = ButtonKind.Outline,
            enabled = !model.busy,
            size = ButtonSize.Compact,
            testId = "artifact-note-select-whole",
        )
    }
    NoteImageFields(model)
}

/**
 * Sizes the image to the available width without going past the preview's maximum height, and
 * turns pointer gestures on it into selections.
 */
@Composable
private fun NoteImageSurface(
    model: ArtifactNoteModel,
    image: NoteImage,
) {
    // Keyed on image, so a new image starts again from Zero and its first layout never counts as a
    // resize.
    var measured by remember(image) { mutableStateOf(IntSize.Zero) }
    val ratio = image.bitmap.width.toFloat() / image.bitmap.height
    BoxWithConstraints(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Caps the height at documentPreviewMaxHeight, e.g. a 2000x1000 bitmap (ratio 2) with a
        // 400dp cap allows up to 800dp, so on a 360dp-wide screen it is laid out at 360x180dp.
        val width = minOf(maxWidth, LayoutMetrics.documentPreviewMaxHeight * ratio)
        Box(
            Modifier
                .width(width)
                .aspectRatio(ratio)
                .testTag("artifact-note-image")
                .onSizeChanged {
                    // Only a change after the first real measurement counts, and only point
                    // selections are invalidated, since they were derived from the previous pixel
                    // size.
                    if (measured != IntSize.Zero && measured != it && model.selection is ArtifactSelectionPoint) {
                        model.invalidate()
                    }
                    measured = it
                }
                .pointerInput(image, model.busy) {
                    // Because busy is a key, the block restarts whenever busy changes, and while
                    // busy it returns at once so touches create no selection.
                    if (model.busy) return@pointerInput
                    // A tap picks a point; dragging past the touch slop selects a region.
                    awaitEachGesture {
                        val down = awaitFirstDown()
                        var end = down.position
                        var dragged = false
                        var cancelled = false
                        while (true) {
                            val event = awaitPointerEvent()
                            // If the tracked pointer is gone or another handler consumed it, the
                            // gesture is cancelled and no tap point is chosen, though any region
                            // already chosen during the drag stays.
                            val pointer = event.changes.firstOrNull { it.id == down.id }
                            if (pointer == null || pointer.isConsumed) {
                                cancelled = true
                                break
                            }
                            end = pointer.position
                            // Once set, dragged stays true, e.g. with a 18px slop a move to 5px
                            // away is still a tap, but after passing 18px, coming back to the
                            // start still counts as a drag.
                            dragged = dragged || (end - down.position).getDistance() > viewConfiguration.touchSlop
                            if (dragged) {
                                // Re-chosen on every event after the slop, so the region follows
                                // the finger while it moves.
                                model.choose(
                                    ArtifactNoteSelection.region(down.position, end, size),
                                )
                            }
                            // Consuming the change tells other pointer handlers, such as scrolling
                            // parents, that this gesture is handled.
                            pointer.consume()
                            // The gesture ends when the tracked pointer is no longer pressed in
                            // this event.
                            if (event.changes.none { it.id == down.id && it.pressed }) {
                                break
                            }
                        }
                        // A tap selects the last reported position, which can differ from the down
                        // position by less than the slop.
                        if (!cancelled && !dragged) {
                            model.choose(
                                ArtifactNoteSelection.point(end, size, image.natural),
                            )
                        }
                    }
                },
        ) {
            Image(
                bitmap = image.bitmap,
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
            )
            NoteImageMarks(model)
        }
    }
}

/**
 * Draws model.selection over the image, scaling its fractional coordinates to the canvas size, and
 * draws nothing for a null or other selection.
 */
@Composable
private fun BoxScope.NoteImageMarks(model: ArtifactNoteModel) {
    val selected = model.selection
    val stroke = Palette.info
    val soft = Palette.infoSoft
    Canvas(
        Modifier
            .matchParentSize()
            .testTag("artifact-note-image-selection"),
    ) {
        when (selected) {
            is ArtifactSelectionImage -> {
                val strokeWidth = Spacing.section.toPx()
                // The stroke is centered on the path, so insetting by half its width keeps it
                // inside the selection, e.g. a whole-image selection on a 300x150 canvas with a
                // 4px stroke starts at (2, 2) with size 296x146, and the outer edge lands on
                // 0..300.
                val offset =
                    Offset(
                        (selected.x * size.width).toFloat() + strokeWidth / 2f,
                        (selected.y * size.height).toFloat() + strokeWidth / 2f,
                    )
                // Shrunk by the full stroke width, and clamped at zero so a selection narrower
                // than the stroke still yields a valid size.
                val rectSize =
                    Size(
                        ((selected.width * size.width).toFloat() - strokeWidth).coerceAtLeast(0f),
                        ((selected.height * size.height).toFloat() - strokeWidth).coerceAtLeast(0f),
                    )
                // Reduced by half the stroke so the outer edge of the stroke keeps the configured
                // corner radius.
                val radius =
                    CornerRadius(
                        (Metrics.artifactNoteSelectionRadius.toPx() - strokeWidth / 2f)
                            .coerceAtLeast(0f),
                    )
                drawRoundRect(stroke, offset, rectSize, radius, Stroke(strokeWidth))
            }
            is ArtifactSelectionPoint -> {
                val center =
                    Offset(
                        (selected.x * size.width).toFloat(),
                        (selected.y * size.height).toFloat(),
                    )
                // The soft halo is drawn first so the smaller solid dot stays visible on top of
                // it.
                drawCircle(soft, radius = Spacing.step2.toPx(), center = center)
                drawCircle(stroke, radius = Spacing.step1.toPx(), center = center)
            }
            else -> Unit
        }
    }
}

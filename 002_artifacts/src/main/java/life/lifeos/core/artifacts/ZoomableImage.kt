package life.lifeos.core.artifacts

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ImageFit
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.RemoteImageSource

/**
 * A pinch-zoomable, pannable image for the full-screen viewer.
 *
 * Scale and offset are remembered per [source], so a new image starts unzoomed. A pinch snaps the
 * scale to each new value; a double tap toggles the zoom and animates it over [Motion.ease].
 */
@Composable
fun ZoomableImage(source: RemoteImageSource, description: String, events: ZoomEvents = ZoomEvents()) {
    // Keyed on source, so switching images starts again at scale 1 with no pan.
    val scale = remember(source) { Animatable(1f) }
    var offset by remember(source) { mutableStateOf(Offset.Zero) }
    val scope = rememberCoroutineScope()
    // The pointerInput blocks restart only when source changes, so they read the latest events
    // through this.
    val current by rememberUpdatedState(events)

    ArtifactImage(
        source = source,
        fit = ImageFit.Viewer,
        modifier = Modifier
            .fillMaxSize()
            .semantics { contentDescription = description }
            .testTag("image-viewer-zoom")
            .pointerInput(source) {
                transform(
                    isZoomed = { scale.value > 1f },
                    onChange = { zoom, pan ->
                        val target = ZoomScale.pinched(scale.value, zoom)
                        offset = ZoomScale.bounded(offset + pan, target, size.width, size.height)
                        scope.launch { scale.snapTo(target) }
                        current.onZoomChange(target > 1f)
                    },
                )
            }
            .pointerInput(source) {
                detectTapGestures(
                    onDoubleTap = {
                        val target = ZoomScale.toggled(scale.value)
                        if (target == 1f) offset = Offset.Zero
                        current.onZoomChange(target > 1f)
                        scope.launch { scale.animateTo(target, Motion.ease()) }
                    },
                    onTap = { current.onTap() },
                )
            }
            .graphicsLayer {
                // Reading scale inside graphicsLayer updates only the layer, so each animation
                // frame does not recompose.
                scaleX = scale.value
                scaleY = scale.value
                translationX = offset.x
                translationY = offset.y
            },
    )
}

/**
 * Reports zoom and pan only once the gesture is a pinch (more than one pointer pressed or a zoom
 * change) or the image is already zoomed; until then single-finger drags pass through unconsumed.
 */
private suspend fun PointerInputScope.transform(
    isZoomed: () -> Boolean,
    onChange: (zoom: Float, pan: Offset) -> Unit,
) {
    awaitEachGesture {
        // Tracks the gesture even when another handler has already consumed the first down.
        awaitFirstDown(requireUnconsumed = false)
        // Once a gesture has started reporting, it keeps reporting until all fingers lift, even if
        // only one finger remains.
        var alreadyZoomed = isZoomed()
        while (true) {
            val event = awaitPointerEvent()
            val pressed = event.changes.count { it.pressed }
            val zoom = event.calculateZoom()
            if (pressed > 1 || zoom != 1f || alreadyZoomed) {
                onChange(zoom, event.calculatePan())
                alreadyZoomed = true
                // Consume moved pointers so parents don't also handle this drag.
                event.changes.forEach { if (it.positionChanged()) it.consume() }
            }
            // The gesture ends only when every pointer is up.
            if (event.changes.none { it.pressed }) break
        }
    }
}

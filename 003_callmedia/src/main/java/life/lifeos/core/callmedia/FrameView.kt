/*
 * FrameView attaches a sink to the source while the source is in the composition and stores each
 * delivered frame in Compose state, so every new frame redraws the canvas. The draw helper centers
 * the image, then mirrors, rotates and scales it.
 */
package life.lifeos.core.callmedia

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform

private const val HALF_TURN = 180

/**
 * Paints a [FrameSource]'s latest frame: rotated by the frame's rotation,
 * mirrored when asked, and scaled to fit or cover the viewport.
 */
@Composable
fun FrameView(
    source: FrameSource?,
    style: VideoStyle,
    modifier: Modifier = Modifier,
) {
    // Keyed on source, so switching sources clears the old frame.
    var frame by remember(source) { mutableStateOf<VideoImage?>(null) }

    // Disposal, or a change of source, detaches the same sink instance that was attached.
    DisposableEffect(source) {
        val sink = FrameSink { frame = it }
        source?.attach(sink)
        onDispose { source?.detach(sink) }
    }

    Canvas(modifier.clipToBounds()) {
        frame?.let { draw(this, it, style) }
    }
}

private fun draw(
    scope: DrawScope,
    frame: VideoImage,
    style: VideoStyle,
) {
    val image = frame.image
    // At 90 or 270 degrees, width and height swap, e.g. 640x480 becomes a 480x640 box.
    val rotated = (frame.rotation % HALF_TURN) != 0
    val boxWidth = (if (rotated) image.height else image.width).toFloat()
    val boxHeight = (if (rotated) image.width else image.height).toFloat()
    // In a 1000x500 view, a 480x640 box gives fit min(2.08, 0.78) = 0.78 and cover 2.08. The clip
    // trims cover's overflow.
    val scale =
        if (style.fit) {
            minOf(
                scope.size.width / boxWidth,
                scope.size.height / boxHeight,
            )
        } else {
            maxOf(
                scope.size.width / boxWidth,
                scope.size.height / boxHeight,
            )
        }
    scope.withTransform({
        translate(size.width / 2, size.height / 2)
        if (style.mirror) {
            scale(-1f, 1f, Offset.Zero)
        }
        rotate(frame.rotation.toFloat(), Offset.Zero)
        scale(scale, scale, Offset.Zero)
    }) {
        // Drawing centered on the origin makes each transform pivot on the image center.
        drawImage(image, topLeft = Offset(-image.width / 2f, -image.height / 2f))
    }
}

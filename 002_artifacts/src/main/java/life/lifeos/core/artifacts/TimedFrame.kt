package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.ImageBitmap

/** A decoded frame at [millis], tagged with the [generation] it was decoded for. */
class TimedFrame(
    val millis: Long,
    val image: ImageBitmap,
    val generation: Int = 0,
)

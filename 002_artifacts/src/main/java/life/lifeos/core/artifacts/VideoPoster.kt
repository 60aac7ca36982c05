package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.ImageBitmap

/** A video's poster frame and, when known, its duration. */
class VideoPoster(val image: ImageBitmap, val duration: Double?)

package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.ImageBitmap

/** Approximate decoded size in bytes (4 bytes per pixel). */
internal val ImageBitmap.byteCost: Int
    get() = width * height * 4

package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.ImageBitmap

/** a decoded cover image together with its title */
class SiteCover(
    val image: ImageBitmap,
    val title: String?,
)

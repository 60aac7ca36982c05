package life.lifeos.core.webisland

import androidx.compose.ui.unit.Dp

/** Measured box one snapshot request paints into. */
data class SnapshotFrame(
    val width: Dp,
    val height: Dp,
    /** The painted frame's scale in physical pixels. */
    val pixelWidth: Int,
    val appearance: HtmlAppearance? = null,
)

package life.lifeos.core.designsystem

import androidx.compose.ui.graphics.Color

/** Resolved chip tokens: the colors a [FolderChipState] face renders with in [ChipPill]. */
internal data class FolderChipLook(
    val fill: Color,
    val ink: Color,
    val outline: Color,
    val badge: BadgeTone,
    /** The [RailGlyph] mark tint. */
    val glyph: Color,
)

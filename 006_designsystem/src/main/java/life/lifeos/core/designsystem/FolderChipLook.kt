package life.lifeos.core.designsystem

import androidx.compose.ui.graphics.Color

/** Resolved chip tokens. */
private data class FolderChipLook(
    val fill: Color,
    val ink: Color,
    val outline: Color,
    val badge: BadgeTone,
    val glyph: Color,
)

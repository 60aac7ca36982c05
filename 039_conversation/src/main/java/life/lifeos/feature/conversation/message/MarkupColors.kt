package life.lifeos.feature.conversation.message

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

/**
 * Colours for inline markup.
 */
data class MarkupColors(
    val ink: Color,
    val link: Color,
    val handle: Color,
    val mention: Color,
    val codeBackground: Color,
    val codeFont: FontFamily?,
)

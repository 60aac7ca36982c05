package life.lifeos.feature.artifactviewer

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

/**
 * The styling for the Markdown renderers — link colour, code background, and the inline-code font
 * family — passed in as captured values from the call site.
 */
class MarkdownPalette(
  /** The link span's colour. */
  val link: Color,
  /** The inline-`code` span's background. */
  val codeBackground: Color,
  /** The font for inline-`code` spans (`null` ⇒ the inherited family). */
  val codeFont: FontFamily?,
)

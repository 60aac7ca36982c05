package life.lifeos.feature.artifactviewer

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import life.lifeos.core.artifacts.MarkdownSpan

/**
 * Builds an [AnnotatedString] from the parser's `[MarkdownSpan]`s. Per-span formatting maps to
 * `SpanStyle` — bold, italic, underline (a link's decoration), line-through, an inline-code
 * span's background and font — and a link span carries a [LinkAnnotation.Url]. The styling source
 * is the call-site [MarkdownPalette].
 */
internal object MarkdownText {
  fun annotated(spans: List<MarkdownSpan>, palette: MarkdownPalette): AnnotatedString = buildAnnotatedString {
    spans.forEach { span ->
      val url = span.link
      // Spans without a link get their own style directly; only linked spans go through
      // LinkAnnotation.
      if (url == null) {
        withStyle(style(span, palette)) { append(span.text) }
      } else {
        // Hyperlink decoration stays ON (underline / strikethrough-aware) so the link span is visibly
        // a link — NOT a TextDecoration.None override.
        withLink(
          LinkAnnotation.Url(
            url,
            TextLinkStyles(style(span, palette).merge(SpanStyle(color = palette.link, textDecoration = underlined(span)))),
          ),
        ) { append(span.text) }
      }
    }
  }

  /**
   * Null fields and Color.Unspecified leave the inherited values in place. A code span with a null
   * codeFont keeps the surrounding family but still gets the code background.
   */
  private fun style(span: MarkdownSpan, palette: MarkdownPalette) = SpanStyle(
    fontWeight = if (span.bold) FontWeight.Bold else null,
    fontStyle = if (span.italic) FontStyle.Italic else null,
    fontFamily = if (span.code) palette.codeFont else null,
    background = if (span.code) palette.codeBackground else Color.Unspecified,
    textDecoration = if (span.strike) TextDecoration.LineThrough else null,
  )

  /**
   * merge replaces the span's textDecoration instead of adding to it, so a struck link must carry
   * both decorations here. A struck, bold link ends up bold with underline plus line-through.
   */
  private fun underlined(span: MarkdownSpan): TextDecoration = if (span.strike) {
    TextDecoration.combine(listOf(TextDecoration.Underline, TextDecoration.LineThrough))
  } else {
    TextDecoration.Underline
  }
}

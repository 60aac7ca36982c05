package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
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
import life.lifeos.core.format.TimeFormat

/**
 * The reading-view [UiTreeHost]: renders inline markdown text, supplies the host's [TimeFormat],
 * and resolves images through the optional [images] policy.
 */
@Stable
class UiTreeReadingHost(
    private val format: TimeFormat,
    override val press: UiTreePress,
    private val images: UiTreeImages? = null,
) : UiTreeHost {
    @Composable
    override fun inline(text: String, ink: Color): AnnotatedString {
        // nestedFill is read here during composition and passed as a remember key, so a change to
        // it re-parses the text as well.
        val code = nestedFill
        // Cache the parse so recompositions with the same inputs reuse the annotated string.
        return remember(text, ink, code) { MarkdownInline.parse(text).annotated(ink, code) }
    }

    @Composable
    override fun time() = format
    /**
     * Both a null images policy and a null result from it fall back to UiTreeImage.Missing.
     */
    override fun image(src: String): UiTreeImage = images?.image(src) ?: UiTreeImage.Missing

    /**
     * Render to Compose text: each [MarkdownSpan] becomes a styled run, and [MarkdownSpan.link] a
     * [LinkAnnotation]; spans whose `link` is null get no annotation.
     */
    private fun List<MarkdownSpan>.annotated(ink: Color, code: Color) = buildAnnotatedString {
        for (span in this@annotated) {
            // Null fields and Color.Unspecified leave that attribute unset, so plain spans inherit
            // the surrounding text style.
            val style = SpanStyle(
                fontWeight = if (span.bold) FontWeight.Bold else null,
                fontStyle = if (span.italic) FontStyle.Italic else null,
                background = if (span.code) code else Color.Unspecified,
                textDecoration = if (span.strike) TextDecoration.LineThrough else null,
            )
            val href = span.link
            if (href == null) {
                withStyle(style) { append(span.text) }
            } else {
                // The link style merges the span style with ink and an underline, keeping bold,
                // italic and code. The underline replaces LineThrough, so a struck-through link
                // shows only the underline.
                withLink(
                    LinkAnnotation.Url(
                        href,
                        TextLinkStyles(style.merge(SpanStyle(ink, textDecoration = TextDecoration.Underline))),
                    ),
                ) { append(span.text) }
            }
        }
    }
}

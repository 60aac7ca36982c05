package life.lifeos.core.designsystem

import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink

/**
 * The current `TextLinkStyles` for this theme: the accent, underlined, read from
 * the active palette on each composition.
 */
@Composable
fun textLinkStyles(): TextLinkStyles = TextLinkStyles(
    style = SpanStyle(color = Palette.accent, textDecoration = TextDecoration.Underline),
)

/**
 * Text that shows the links found in [source] as tappable links.
 *
 * The links are parsed while rendering, so [source] itself is left unchanged.
 * When [source] has no links, it is shown as plain [LifeOSText].
 */
@Composable
fun LinkedText(
    source: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
) {
    // Keyed on source, so recompositions with the same text reuse the parsed parts instead of
    // parsing again.
    val parts = remember(source) { parseInlineLinks(source) }
    // With no links, the plain path skips building an annotated string and reading the link
    // styles.
    if (parts.none { it is InlinePart.Link }) {
        LifeOSText(parts.plainText(), style, modifier, color)
        return
    }
    // Rebuild the annotated string only when the parts or the link styles change.
    val links = textLinkStyles()
    val text = remember(parts, links) { linkedString(parts, links) }
    Text(text, modifier = modifier, color = color, style = style.token(LocalTypeScale.current).composeStyle())
}

/** Joins [parts] into one string, with each link annotated as a URL in the [links] style. */
private fun linkedString(parts: List<InlinePart>, links: TextLinkStyles): AnnotatedString =
    buildAnnotatedString {
        // Parts are appended in order, so the shown text keeps the order of source.
        parts.forEach { part ->
            when (part) {
                is InlinePart.Text -> append(part.text)
                is InlinePart.Link -> withLink(LinkAnnotation.Url(part.url, links)) {
                    // Only the label is shown; the URL is carried in the annotation and stays
                    // invisible.
                    append(part.label)
                }
            }
        }
    }

/**
 * The label a checkbox should show, with its links made tappable.
 *
 * The links take the muted ink rather than the accent, underlined, and the
 * label is centred in the caption style.
 */
@Composable
fun LinkedLabel(
    parts: List<CheckboxLabelPart>,
    testId: String,
    modifier: Modifier = Modifier,
) {
    // Links here use the muted ink, matching the label text, instead of the accent from
    // textLinkStyles.
    val text = linkedLabel(
        parts,
        TextLinkStyles(
            SpanStyle(color = Palette.inkMuted, textDecoration = TextDecoration.Underline),
        ),
    )
    // The colour goes in the style because BasicText takes no separate colour argument here, so
    // all unlinked text is muted too.
    val style = textStyle(TextStyle.CaptionRegular).copy(
        color = Palette.inkMuted,
        textAlign = TextAlign.Center,
    )
    BasicText(
        text = text,
        modifier = modifier.fillMaxWidth().testTag(testId),
        style = style,
    )
}

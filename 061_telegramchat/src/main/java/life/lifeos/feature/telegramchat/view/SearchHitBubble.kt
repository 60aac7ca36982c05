package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import life.lifeos.core.contracts.TelegramMessageHit
import life.lifeos.core.designsystem.Bubble
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.MessageMeta
import life.lifeos.core.designsystem.MetaText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.sync.ExcerptSegments

/** Lines of message text shown per hit. */
private const val TEXT_LINES = 3

/**
 * One found message, drawn as a bubble on the side of its sender, with the day it was sent above it.
 *
 * The sender's name is shown only for messages from someone else whose name differs from the chat's
 * title. The matched run of the text is coloured rather than set in bold.
 *
 * @param hit the found message.
 * @param look how the hit is drawn and which term it matched.
 * @param onOpen called when the result is tapped.
 */
@Composable
internal fun SearchHitBubble(
    hit: TelegramMessageHit,
    look: HitLook,
    onOpen: () -> Unit,
) {
    val time = rememberTimeFormat()
    val locale = LocalLocalizer.current.locale
    val message = hit.message
    // In a saved-messages chat every hit counts as the user's own. It is aligned to the end side
    // and never carries a sender name.
    val own = look.saved || message.outgoing
    val at = message.sentAt
    // Parsed once per distinct sentAt rather than on every recomposition. A null result means the
    // date could not be read: the day title is then skipped and the clock left empty.
    val sent = remember(at) { ServerDate.parse(at) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onOpen)
            .padding(horizontal = Spacing.step4, vertical = Spacing.step2)
            .testTag("telegram-chat-search-result"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
    ) {
        if (sent != null) {
            LifeOSText(
                text = hitDayTitle(time.dayTitle(sent), locale),
                style = TextStyle.CaptionRegular,
                color = Palette.inkMuted,
                maxLines = 1,
                modifier = Modifier.align(if (own) Alignment.End else Alignment.Start),
            )
        }
        Bubble(
            own = own,
            modifier = Modifier.align(if (own) Alignment.End else Alignment.Start),
        ) {
            // The sender is named only when it is someone else and not already the chat's title.
            val author = message.senderName
                ?.takeIf { !own && it.isNotBlank() && it != hit.title }
            if (author != null) {
                LifeOSText(
                    text = author,
                    style = TextStyle.LabelL,
                    color = Palette.ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            HitText(hit, look.term)
            MessageMeta(modifier = Modifier.align(Alignment.End)) {
                // An empty clock on an unreadable date still draws the meta row, so the bubble
                // keeps its shape.
                MetaText(if (sent != null) time.clock(sent) else "")
            }
        }
    }
}

/**
 * Lower-cases the first letter of a Russian day title for the hit bubble; other locales keep the
 * title as it is.
 */
internal fun hitDayTitle(title: String, locale: CatalogLocale): String =
    if (locale == CatalogLocale.Ru) title.replaceFirstChar { it.lowercaseChar() } else title

/**
 * What a result shows: the message text when there is some, and the file name under it or in its
 * place. When there is neither, an excerpt of the media stands in.
 */
@Composable
private fun ColumnScope.HitText(hit: TelegramMessageHit, term: String) {
    val message = hit.message
    // Whitespace-only text counts as no text. Such a message falls through to its file name, or to
    // the media excerpt when it has no name.
    val words = message.text.takeIf { it.isNotBlank() }
    val name = message.fileName?.takeIf { it.isNotBlank() }
    val style = textStyle(TextStyle.Body).copy(color = Palette.ink)
    if (words != null) {
        BasicText(
            text = matched(words, term),
            style = style,
            maxLines = TEXT_LINES,
            overflow = TextOverflow.Ellipsis,
        )
    } else if (name == null) {
        // Nothing was said or named, so the media excerpt stands in.
        LifeOSText(
            text = excerptOf(null, message.media),
            style = TextStyle.Body,
            color = Palette.ink,
            maxLines = TEXT_LINES,
        )
    }
    // This is not an else branch. A file name shows under the text as well as in its place.
    if (name != null) {
        // With text above it, the file name is a smaller secondary caption. Alone, it takes the
        // body style. Its single line ellipsizes in the middle, so both ends of the name, such as
        // an extension, stay visible.
        val captioned = words != null
        BasicText(
            text = matched(name, term),
            style = if (captioned) textStyle(TextStyle.Label).copy(color = Palette.inkSecondary) else style,
            maxLines = 1,
            overflow = TextOverflow.MiddleEllipsis,
        )
    }
}

/**
 * [text] with every segment matching [term] given the found-text colour, remembered on the text,
 * the term and the style.
 */
@Composable
private fun matched(text: String, term: String): AnnotatedString {
    val accent = SpanStyle(color = Palette.info)
    // The accent style is a key too, so a change of Palette.info rebuilds the string instead of
    // keeping the old colour.
    return remember(text, term, accent) {
        buildAnnotatedString {
            for (part in ExcerptSegments.split(text, term)) {
                // Parts are appended in the order split returns them. Only matched parts get the
                // accent; the rest keep the base style.
                if (part.matched) withStyle(accent) { append(part.text) } else append(part.text)
            }
        }
    }
}

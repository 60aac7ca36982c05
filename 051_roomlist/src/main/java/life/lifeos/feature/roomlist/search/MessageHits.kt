package life.lifeos.feature.roomlist.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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
import life.lifeos.core.contracts.MessageSearchHit
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.designsystem.Bubble
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.MessageMeta
import life.lifeos.core.designsystem.MetaText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.ReadState
import life.lifeos.core.designsystem.ReadStatus
import life.lifeos.core.designsystem.SearchVoiceMark
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.focusRingInside
import life.lifeos.core.designsystem.handCursor
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.ExcerptSegments

private const val EXCERPT_LINES: Int = 3

/** A message search result: the chat and the day the message was sent, then the message in a
 *  bubble with the query highlighted in its excerpt and its time below. Hovering or pressing the
 *  row lights its fill; clicking it calls [onOpen].
 */
@Composable
fun MessageHit(hit: MessageSearchHit, term: String, onOpen: () -> Unit) {
    val own = hit.message.author.isSelf
    // One interaction source feeds the click, the focus ring and the hover and press states, so
    // all three react to the same row. With indication null, the fill change is the only visual
    // press feedback.
    val bubble = remember { MutableInteractionSource() }
    val hovered by bubble.collectIsHoveredAsState()
    val pressed by bubble.collectIsPressedAsState()
    // The resting fill is the canvas; hover or press lifts it to the sunken surface.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (hovered || pressed) Palette.surfaceSunken else Palette.canvas)
            .focusRingInside(bubble, color = Palette.accent)
            .handCursor()
            .clickable(
                interactionSource = bubble,
                indication = null,
                role = Role.Button,
                onClick = onOpen,
            )
            .testTag("search-message-hit")
            .padding(horizontal = Spacing.step4, vertical = Spacing.step3),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        HitHeading(hit, term)
        // Your own messages sit at the end edge and others' at the start. This matches the
        // conversation view.
        Bubble(own = own, modifier = Modifier.align(if (own) Alignment.End else Alignment.Start)) {
            // In group chats, name the sender of someone else's message unless it is the chat title.
            if (!own && hit.room.kind == RoomInfoKind.Group && hit.message.author.displayName != hit.room.title) {
                LifeOSText(
                    hit.message.author.displayName,
                    style = TextStyle.LabelL,
                    color = Palette.ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Up to three lines of the excerpt, then an ellipsis, with the query highlighted.
            BasicText(
                text = matched(hit.message.excerpt, term),
                style = textStyle(TextStyle.Body).copy(color = Palette.ink),
                maxLines = EXCERPT_LINES,
                overflow = TextOverflow.Ellipsis,
            )
            HitMeta(hit)
        }
    }
}

/** The chat title, with the query highlighted, followed by the day the message was sent,
 *  lower-cased to read mid-line.
 */
@Composable
private fun HitHeading(hit: MessageSearchHit, term: String) {
    val time = rememberTimeFormat()
    // Keyed on the timestamp and the formatter, so the day is recomputed only when one of them
    // changes. An unparseable createdAt gives an empty day instead of failing. Only the first
    // character is lower-cased, so the rest of the title keeps its case.
    val day = remember(hit.message.createdAt, time) {
        ServerDate.parse(hit.message.createdAt)
            ?.let(time::dayTitle)
            ?.replaceFirstChar { it.lowercaseChar() }
            .orEmpty()
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title whatever width the day leaves, so a long title is cut with an
        // ellipsis while the day stays whole.
        BasicText(
            text = matched(hit.room.title, term),
            modifier = Modifier.weight(1f).testTag("search-message-chat"),
            style = textStyle(TextStyle.TitleS).copy(color = Palette.ink),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        LifeOSText(text = day, style = TextStyle.CaptionRegular, color = Palette.inkMuted, maxLines = 1)
    }
}

/** The time of the message, a voice mark for voice hits, and for your own messages a read receipt. */
@Composable
private fun ColumnScope.HitMeta(hit: MessageSearchHit) {
    val time = rememberTimeFormat()
    // An unparseable createdAt leaves the clock empty. The meta row still shows the voice mark and
    // read receipt.
    val clock = remember(hit.message.createdAt, time) {
        ServerDate.parse(hit.message.createdAt)?.let(time::clock).orEmpty()
    }
    MessageMeta(modifier = Modifier.align(Alignment.End)) {
        // voice is nullable, and null is treated like false, so no mark is shown.
        if (hit.voice == true) {
            SearchVoiceMark(text(StringKeys.voiceSearchMark))
        }
        MetaText(text = clock)
        // A missing peerRead counts as not read.
        if (hit.message.author.isSelf) OwnReadStatus(read = hit.message.peerRead == true)
    }
}

@Composable
private fun OwnReadStatus(read: Boolean) {
    ReadStatus(
        state = if (read) ReadState.Read else ReadState.Sent,
        label = text(
            if (read) StringKeys.messengerRowReadMarkRead
            else StringKeys.messengerRowReadMarkSent,
        ),
        modifier = Modifier.testTag("search-message-read"),
    )
}

/**
 * [text] with the segments that match [term] painted in `Palette.info`.
 */
@Composable
private fun matched(text: String, term: String): AnnotatedString {
    val match = SpanStyle(color = Palette.info)
    // SpanStyle compares by value, so the fresh instance built on each pass does not defeat the
    // cache. The string is rebuilt only when text, term or the info colour changes.
    return remember(text, term, match) {
        buildAnnotatedString {
            // Segments are appended in the order split returns them. Matched ones are wrapped in
            // the highlight style and the rest are appended plain.
            for (segment in ExcerptSegments.split(text, term)) {
                if (segment.matched) withStyle(match) { append(segment.text) } else append(segment.text)
            }
        }
    }
}

/*
 * Renders the head of a message row as stacked composables: who wrote the message, whom it is
 * addressed to, whom it was forwarded from, and what it replies to. MessageLead reads a
 * MessagePlacement and RowSurroundings and decides which lines appear. The author and addressee
 * lines take their text from ExternalAgentAuthor and the current LocalLocalizer. The forwarded
 * line builds annotated text through ForwardedText.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.contracts.RoomMessageAuthor
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.designsystem.AgentMark
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowTag
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.ExternalAgentAuthor
import life.lifeos.feature.conversation.logic.MessagePlacement

/**
 * The head of a row, in reading order: the author line, the addressee line
 * when agent integrations are on, the forwarded-from line, then the reply lead.
 */
@Composable
internal fun MessageLead(
    placement: MessagePlacement,
    surroundings: RowSurroundings,
) {
    val message = placement.message

    // The author line depends on placement.showsAuthor. The agent-integrations flag is passed
    // along so the caption can change with it.
    if (placement.showsAuthor) AuthorLine(message.author, surroundings.agentIntegrations)
    if (surroundings.agentIntegrations) {
        // The addressee line needs both integrations on and a non-null addressee. Its name is
        // resolved through the localizer.
        message.addressee?.let { AddresseeLine(ExternalAgentAuthor.addresseeName(it, LocalLocalizer.current)) }
    }
    // The forwarded and reply lines do not depend on the integrations flag. Each appears whenever
    // its field is non-null.
    message.forwardedFrom?.let { ForwardedLine(it.authorName) }
    message.replyTo?.let { reply ->
        ReplyLeadView(reply = reply, onOpen = { surroundings.focus(reply.id) })
    }
}

@Composable
fun AuthorLine(
    author: RoomMessageAuthor,
    integrations: Boolean,
) {
    val localizer = LocalLocalizer.current
    // The caption is cached, and recomputed only when the author, the flag or the localizer
    // changes.
    val caption =
        remember(author, integrations, localizer) {
            ExternalAgentAuthor.caption(author, integrations, localizer)
        }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        // A weight with fill = false lets a long name shrink and ellipsize, so the agent mark and
        // tag stay visible without the name being stretched.
        LifeOSText(
            caption.name,
            TextStyle.LabelL,
            Modifier.weight(1f, fill = false),
            color = Palette.ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The agent mark depends only on the author kind, not on the integrations flag.
        if (author.kind == RoomMessageAuthorKind.Agent) {
            AgentMark(text(StringKeys.messengerRowAgentTag))
        }
        caption.label?.let { RowTag(it, Modifier.testTag("message-author-integration")) }
    }
}

@Composable
fun AddresseeLine(name: String) {
    LifeOSText(
        text = text(StringKeys.nativeAgentIntegrationsMessageFor, mapOf("agent" to name)),
        style = TextStyle.CaptionRegular,
        color = Palette.inkSecondary,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.testTag("message-addressee"),
    )
}

@Composable
fun ForwardedLine(name: String) {
    val template = text(StringKeys.conversationMessageForwardedFrom, mapOf("name" to name))
    val accent = Palette.inkSecondary
    // The styling is cached on the filled template, the raw name and the accent colour. A change
    // to any of them rebuilds the annotated text.
    val annotated = remember(template, name, accent) { ForwardedText.styled(template, name, accent) }
    BasicText(
        text = annotated,
        style = textStyle(TextStyle.LabelL).copy(color = Palette.ink),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

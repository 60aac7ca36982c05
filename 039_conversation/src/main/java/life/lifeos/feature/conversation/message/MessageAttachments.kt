package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import life.lifeos.core.artifacts.MessageArtifacts
import life.lifeos.core.artifacts.VoiceMessage
import life.lifeos.core.artifacts.menuActions
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.feature.conversation.logic.AnswerFace
import life.lifeos.feature.conversation.logic.MessageContent
import life.lifeos.feature.conversation.logic.MessagePlacement
import life.lifeos.feature.conversation.menu.MessageMenuEntry

// In a bubble whose answer is shown as a tree, attachments the tree already
// lists are left out, unless answer-as-text is switched on.
@Composable
internal fun unlistedAttachments(
    message: RoomMessage,
    attachments: List<RoomArtifact>,
    bubble: Boolean,
): List<RoomArtifact> {
    // Called before the early returns, so it runs on every composition whatever the bubble flag
    // is.
    val face = rememberAnswerFace(message)
    if (!bubble || face !is AnswerFace.Tree) return attachments
    // A missing answer-as-text setting counts as switched off, so the tree's attachments are
    // filtered out.
    if (LocalAnswerAsText.current?.value == true) return attachments
    // Matches on artifact id only; attachments the tree does not list are kept in their original
    // order.
    return attachments.filterNot { it.id in face.tree.attachments }
}

// Draws the message's artifacts on behalf of the given owner.
@Composable
internal fun MessageAttachments(
    artifacts: List<RoomArtifact>,
    owner: AttachmentOwner,
) {
    MessageArtifacts(artifacts, owner.roomId, owner.messageId, owner.isOwn)
}

// A voice note: the text bubble when there is text, otherwise just the message
// lead, with the playable note under it.
@Composable
internal fun VoiceBubble(
    placement: MessagePlacement,
    content: MessageContent,
    surroundings: RowSurroundings,
) {
    val message = placement.message
    val own = message.author.isSelf
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = ownSide(own),
    ) {
        // Without text only the lead is drawn, so no empty bubble appears above the note.
        if (content.hasText) {
            MessageBubble(placement, surroundings)
        } else {
            MessageLead(placement, surroundings)
        }
        VoiceMessage(
            audio = content.voiceAudio,
            transcript = message.voice,
            roomId = surroundings.roomId,
            messageId = message.id,
            isOwn = own,
        )
    }
}

// Menu entries for the message's artifacts; none once the message is deleted.
// Selecting an entry runs its action detached from the row.
@Composable
internal fun artifactMenuEntries(
    message: RoomMessage,
    surroundings: RowSurroundings,
): List<MessageMenuEntry> {
    val services = LocalAppServices.current
    val artifacts = services.artifacts.services.presenter
    val localizer = LocalLocalizer.current
    // The locals above are read before this check, so a deleted message only skips building the
    // entries.
    if (message.deletedAt != null) return emptyList()
    val attachments = MessageContent.of(message).attachments
    return artifacts.menuActions(attachments, surroundings.roomId, message.id, localizer)
        .map {
            MessageMenuEntry(
                id = it.id,
                title = it.title,
                icon = it.icon,
                destructive = false,
                run = remember(surroundings, it) {
                    { surroundings.actions.performDetached(it.perform) }
                },
            )
        }
}

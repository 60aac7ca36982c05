package life.lifeos.feature.conversation.message

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.artifacts.LocalArtifactSpan
import life.lifeos.core.artifacts.LocalUiTreeCardHost
import life.lifeos.core.artifacts.rememberMessageSiteContent
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LocalBubbleFound
import life.lifeos.core.designsystem.MenuOpening
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.components.chat.SwipeToReply
import life.lifeos.core.designsystem.contextMenu
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.navigation.PersonRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.AgentArtifactsSpan
import life.lifeos.feature.conversation.logic.CaptionPlacement
import life.lifeos.feature.conversation.logic.CompletionMark
import life.lifeos.feature.conversation.logic.MessageAction
import life.lifeos.feature.conversation.logic.MessageContent
import life.lifeos.feature.conversation.logic.MessagePlacement
import life.lifeos.feature.conversation.logic.SteerNote
import life.lifeos.feature.conversation.logic.VoiceModeFeed
import life.lifeos.feature.conversation.model.MessageActions

/** One row in the conversation feed, wrapped in the onboarding step frame. */
@Composable
internal fun MessageRow(
    placement: MessagePlacement,
    surroundings: RowSurroundings,
) {
    OnboardingStepFrame(
        message = placement.message,
        roomId = surroundings.roomId,
        cards = LocalAppServices.current.contributions,
    ) { RowBody(placement, surroundings) }
}

/** In selection mode the row toggles its selection; otherwise it swipes to reply. */
@Composable
private fun RowBody(placement: MessagePlacement, surroundings: RowSurroundings) {
    val message = placement.message
    val side = ownSide(message.author.isSelf)
    val actions = surroundings.actions
    val chosen by surroundings.chosen
    // A non-empty selection means selection mode. Rows then toggle instead of swiping, and the
    // found highlight is not provided.
    if (chosen.isNotEmpty()) {
        val selected = chosen.any { it.id == message.id }
        // Remembered so the toggle lambda keeps its identity until actions or message change.
        val toggle = remember(actions, message) { { actions.selection.toggle(message) } }
        SelectableRow(message.id, selected, toggle) { MessageRowContent(placement, surroundings, side) }
    } else {
        // Swipe-to-reply works only on a message that is not deleted and has Reply among its quick
        // actions.
        val replyable = message.deletedAt == null && MessageAction.Reply in actions.layout(message).quick
        val onReply = remember(actions, message) { { actions.hooks.reply(message) } }
        SwipeToReply(enabled = replyable, onReply) {
            val found = surroundings.highlightedId == message.id
            CompositionLocalProvider(LocalBubbleFound provides found) {
                MessageRowContent(placement, surroundings, side)
            }
        }
    }
}

/** The row chrome + column, framed for the message's own [side]. */
@Composable
private fun MessageRowContent(
    placement: MessagePlacement,
    surroundings: RowSurroundings,
    side: Alignment.Horizontal,
) {
    val message = placement.message
    val span = AgentArtifactsSpan.of(surroundings.room, message.author)
    ReportRendered(message.id, LocalAppServices.current.sync.metrics)
    val modifier = Modifier
        .fillMaxWidth()
        .messageMenu(message, surroundings.actions, text(StringKeys.conversationMessageMenuLabel))
        .then(rowInset(side, span))
        .testTag("message-${message.id}")
    Row(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2, side),
        verticalAlignment = Alignment.Top,
    ) {
        // reservesAvatar decides whether the gutter exists. AvatarSlot then draws either the
        // avatar or a spacer of the same width.
        if (placement.reservesAvatar) AvatarSlot(placement, surroundings)
        // With fill = false the column takes only the width its content needs, up to the
        // span-dependent maximum, instead of filling the row.
        val columnModifier = Modifier.weight(1f, false).widthIn(max = messageColumnMax(span))
        CompositionLocalProvider(LocalArtifactSpan provides span) {
            MessageColumn(placement, surroundings, columnModifier)
        }
    }
}

/** Long-press / right-click context menu on the message row. */
@Composable
public fun Modifier.messageMenu(message: RoomMessage, actions: MessageActions, label: String): Modifier {
    // Stable reads with current data. Composer can row-skip, but these modifiers
    // stay alive, so message/action state must be refreshed locally.
    val currentMessage by rememberUpdatedState(message)
    val currentActions by rememberUpdatedState(actions)
    val messageId = message.id
    // The gesture coroutine restarts only when the message id changes. The long press reads the
    // message and actions through rememberUpdatedState, so a new object for the same id needs no
    // restart.
    val tapHandler = PointerInputEventHandler {
        detectTapGestures(onLongPress = { currentActions.openMenu(currentMessage) })
    }
    val menuOpening = { _: MenuOpening -> currentActions.openMenu(currentMessage) }
    // Unlike the pointer handler, this lambda holds message and actions directly. It is rebuilt
    // whenever label, actions or message change, so the captured values stay current.
    val semanticAction = remember(label, actions, message) {
        val action: SemanticsPropertyReceiver.() -> Unit = {
            onLongClick(label) {
                actions.openMenu(message)
                // Returning true reports the long click as handled.
                true
            }
        }
        action
    }
    // mergeDescendants makes the whole row one accessibility node, which carries the long-click
    // action.
    return this.pointerInput(messageId, tapHandler)
        .contextMenu(menuOpening)
        .semantics(mergeDescendants = true, properties = semanticAction)
}

/** The bubble/preview column: steps, tool calls, the body with its footer, the
 *  steer note, the site controls and the thread marker. */
@Composable
private fun MessageColumn(placement: MessagePlacement, surroundings: RowSurroundings, modifier: Modifier) {
    val message = placement.message
    val content = MessageContent.of(message)
    // Site content for a live agent text turn, remembered here in the column.
    val site = if (message.deletedAt == null && content.hasText && message.author.kind == RoomMessageAuthorKind.Agent) {
        rememberMessageSiteContent(content.attachments, surroundings.roomId, message.id)
    } else {
        null
    }
    // Attachments the site content did not take. Without a site, all of the message's attachments.
    val attachments = site?.remaining ?: content.attachments
    // Caption-below is decided once here; any site content disables it.
    val captionBelow = site == null && CaptionPlacement.belowMedia(message, content, attachments)
    val parts = MessageParts(content, site, attachments, captionBelow)
    val side = ownSide(message.author.isSelf)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = side,
    ) {
        // Steps are hidden for a deleted message, and so is an empty step list.
        message.steps?.takeIf { it.isNotEmpty() && message.deletedAt == null }?.let { MessageSteps(it) }
        if (message.deletedAt == null && (message.toolCalls != null || message.modelCalls != null)) {
            MessageToolCalls(message)
        }
        MessageWithFooter(message, surroundings, site) {
            MessageBody(placement, surroundings, parts)
        }
        // The steer note for this message, if there is one.
        SteerNote.note(message)?.let { note ->
            StatusLine(text(note.key), Modifier.testTag(note.tag))
        }
        // Controls for the site content, only when there is one.
        site?.let {
            Box(Modifier.padding(top = Spacing.step1)) {
                it.Controls()
            }
        }
        ThreadMarker(message, surroundings)
    }
}

/** The bubble (or lead line) stack, followed by the site preview, the link
 *  preview and any listed attachments. */
@Composable
private fun MessageBody(placement: MessagePlacement, surroundings: RowSurroundings, parts: MessageParts) {
    val message = placement.message
    val call = message.call
    val side = ownSide(message.author.isSelf)
    Column(
        horizontalAlignment = side,
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
    ) {
        // Branch order matters: deleted wins over voice, voice over call, call over caption-below.
        // drawsBubble repeats this order and must stay in step with it.
        if (message.deletedAt != null) {
            DeletedBubble()
        } else if (parts.content.isVoice) {
            VoiceBubble(placement, parts.content, surroundings)
        } else if (call != null) {
            CallRecordCard(call, null)
        } else if (parts.captionBelow) {
            // Caption-led turn: the media first, the caption below it.
            MediaThenCaption(placement, surroundings, parts.attachments)
        } else if (hasBubble(message, parts.content)) {
            MessageBubble(placement, surroundings)
        } else {
            MessageLead(placement, surroundings)
        }
        // The site content's preview renders under the message.
        parts.site?.Preview()
        // The link preview shows only when the links aren't already drawn in the
        // bubble, and never for a deleted message.
        val linkPreview = message.linkPreview?.takeUnless { message.deletedAt != null }
            ?.takeUnless { linksInBubble(message, parts.content) }
        linkPreview?.let {
            MessageLinkPreview(preview = it, roomId = surroundings.roomId, messageId = message.id)
        }
        // Attachments not already drawn elsewhere render as listed parts.
        val below = unlistedAttachments(
            message = message,
            attachments = parts.attachments,
            bubble = drawsBubble(message, parts.content, parts.captionBelow),
        )
        // Under caption-below, MediaThenCaption has already drawn the attachments, so they are not
        // listed again.
        if (message.deletedAt == null && below.isNotEmpty() && !parts.captionBelow) {
            // Card host for inline UI trees within this message.
            CompositionLocalProvider(
                LocalUiTreeCardHost provides rememberCardTreeHost(message, surroundings.composer),
            ) {
                MessageAttachments(
                    below,
                    AttachmentOwner(
                        roomId = surroundings.roomId,
                        messageId = message.id,
                        isOwn = message.author.isSelf,
                    ),
                )
            }
        }
    }
}

/** Whether the message paints a bubble around its body. */
public fun drawsBubble(message: RoomMessage, content: MessageContent, captionBelow: Boolean): Boolean = when {
    // Mirrors the branch order in MessageBody. A voice message gets a bubble only when it has
    // text, and calls, caption-below turns and deleted messages get none.
    message.deletedAt != null -> false
    content.isVoice -> content.hasText
    message.call != null -> false
    captionBelow -> false
    else -> hasBubble(message, content)
}

public fun hasBubble(message: RoomMessage, content: MessageContent): Boolean = when {
    // spokenTree is checked before textSpoken, so a message that matches both still gets a bubble.
    VoiceModeFeed.spokenTree(message) -> true
    VoiceModeFeed.textSpoken(message) -> false
    else -> content.hasText || CompletionMark.of(message) != null || message.call != null ||
        message.command != null
}

/** Whether the message's links are drawn inside its bubble. */
private fun linksInBubble(message: RoomMessage, content: MessageContent): Boolean =
    message.call == null && when {
        content.isVoice -> content.hasText
        else -> hasBubble(message, content)
    }

/** The left-gutter avatar, or a same-width spacer when this row shows none. */
@Composable
private fun AvatarSlot(placement: MessagePlacement, surroundings: RowSurroundings) {
    if (!placement.showsAvatar) {
        // Keeps rows without an avatar aligned with rows that show one.
        Spacer(Modifier.size(LayoutMetrics.chatSenderAvatar))
        return
    }
    // A person author's avatar opens their person page; other authors do nothing on tap.
    val author = placement.message.author
    val navigator = LocalAppServices.current.navigator
    val onClick = remember(author, navigator) {
        {
            val personId = author.id
            // The tap does nothing for authors who are not persons, for a missing id, and when
            // there is no navigator.
            if (author.kind == RoomMessageAuthorKind.Person && personId != null && navigator != null) {
                navigator.push(PersonRoute(personId))
            }
        }
    }
    // Names the author for accessibility.
    val semantics = remember(author) {
        val describe: SemanticsPropertyReceiver.() -> Unit = { contentDescription = author.displayName }
        describe
    }
    Box(
        modifier = Modifier
            .heightIn(min = Metrics.touchTarget)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics(properties = semantics)
            .testTag("message-author-avatar"),
        contentAlignment = Alignment.TopCenter,
    ) {
        AvatarStamp(surroundings.avatar(author), size = AvatarSize.Md)
    }
}

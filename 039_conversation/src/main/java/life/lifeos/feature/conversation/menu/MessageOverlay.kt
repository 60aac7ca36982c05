package life.lifeos.feature.conversation.menu

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.changedToDown
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.MessageReaction
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.ReactionPicker
import life.lifeos.core.designsystem.ReactionPickerItem
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.bubbleMaxWidth
import life.lifeos.core.designsystem.rememberCanWrite
import life.lifeos.core.featurekit.connection.OfflineUnavailableHint
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.MessageAction
import life.lifeos.feature.conversation.logic.MessageContent
import life.lifeos.feature.conversation.logic.MessagePlacement
import life.lifeos.feature.conversation.logic.ReactionToggle
import life.lifeos.feature.conversation.message.AttachmentOwner
import life.lifeos.feature.conversation.message.CallRecordCard
import life.lifeos.feature.conversation.message.DeletedBubble
import life.lifeos.feature.conversation.message.MessageAttachments
import life.lifeos.feature.conversation.message.MessageBubble
import life.lifeos.feature.conversation.message.RowSurroundings
import life.lifeos.feature.conversation.message.VoiceBubble
import life.lifeos.feature.conversation.message.artifactMenuEntries
import life.lifeos.feature.conversation.message.ownSide
import life.lifeos.feature.conversation.message.unlistedAttachments
import life.lifeos.feature.conversation.model.MessageActions

/**
 * The menu of an opened message.
 *
 * A scrim covers the room and closes the menu on tap; above it the message is drawn again, followed by the
 * reaction picker and the list of actions.
 */
@Composable
internal fun MessageOverlay(
    message: RoomMessage,
    surroundings: RowSurroundings,
) {
    val actions = surroundings.actions
    // Both flows are read as state, so a change in reach or offer recomputes the layout below.
    val inReach by actions.telegramSaved.reach.collectAsStateWithLifecycle()
    val offered by actions.telegramSend.offered.collectAsStateWithLifecycle()
    val menu = actions.layout(message, inReach, offered)
    val ownMessage = message.author.isSelf
    val localizer = LocalLocalizer.current

    Box(Modifier.fillMaxSize()) {
        /**
         * The backdrop: a tap anywhere on it closes the menu.
         */
        val noInteraction = remember { MutableInteractionSource() }
        // A bound reference remembered per actions keeps onClick the same across recompositions.
        val close = remember(actions) { actions::closeMenu }
        Box(
            Modifier
                .fillMaxSize()
                .background(Palette.scrim)
                .clickable(
                    interactionSource = noInteraction,
                    indication = null,
                    onClick = close,
                )
                .testTag("message-menu-backdrop"),
        )

        /**
         * Taps on the column that its content does not keep for itself close the menu as well.
         */
        val tapOutside = remember(actions) {
            PointerInputEventHandler {
                detectTapGestures(onTap = { actions.closeMenu() })
            }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Center)
                .pointerInput(actions, tapOutside)
                .verticalScroll(rememberScrollState())
                .padding(Spacing.step4)
                .testTag("message-menu-column"),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
            horizontalAlignment = ownSide(ownMessage),
        ) {
            /**
             * The copy of the message is drawn with inert surroundings.
             */
            val frozen = remember(surroundings) { surroundings.inert() }
            Spotlight(message, frozen)

            if (menu.reacts) {
                // The lambda stays the same until the actions or the message change, so the picker
                // is not handed a new callback on every recomposition.
                val onReact = remember(actions, message) {
                    { emoji: String -> actions.react(message, MessageReaction.of(emoji)) }
                }
                ReactionPicker(
                    items = reactionChoices(message, localizer),
                    testId = "message-menu-reaction",
                    onPick = onReact,
                    modifier = Modifier.keepsTaps().testTag("message-menu-reactions"),
                )
            }

            /**
             * When the user can't write and the menu offers an action that needs it, a hint explains why it is disabled.
             */
            val canWrite = rememberCanWrite()
            // Only the quick actions and the rows are checked. Artifact entries never trigger the
            // hint.
            if (!canWrite && (menu.quick + menu.rows).any { it in OFFLINE_CLOSED }) {
                OfflineUnavailableHint()
            }

            MessageActionList(
                quick = menu.quick.map { menuEntry(it, message, actions, localizer, canWrite) },
                rows = (
                    menu.rows.map { menuEntry(it, message, actions, localizer, canWrite) } +
                        artifactMenuEntries(message, surroundings)
                ),
                modifier = Modifier.keepsTaps(),
            )
        }
    }
}

/**
 * The opened message, drawn again above the scrim.
 */
@Composable
private fun Spotlight(message: RoomMessage, surroundings: RowSurroundings) {
    val placement = MessagePlacement.of(message, null, false)
    val content = MessageContent.of(message)
    val call = message.call

    /**
     * Consumes every pointer event on the initial pass, so a touch on the copy neither reaches its content
     * nor closes the menu.
     */
    val swallow = remember {
        PointerInputEventHandler {
            awaitPointerEventScope {
                while (true) {
                    // The Initial pass runs from parent to child, so consuming here comes before
                    // the copy's own content sees the event. The consumed events also keep the
                    // enclosing column's tap detector from treating the touch as a tap.
                    val pass = awaitPointerEvent(PointerEventPass.Initial)
                    pass.changes.forEach { it.consume() }
                }
            }
        }
    }

    Column(
        modifier = Modifier
            .widthIn(max = bubbleMaxWidth())
            .pointerInput(Unit, swallow)
            .testTag("message-menu-spotlight"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = ownSide(message.author.isSelf),
    ) {
        // Order matters: a deletion hides every other kind, and voice wins over call. A message
        // with none of these kinds and no text draws no bubble.
        if (message.deletedAt != null) {
            DeletedBubble()
        } else if (content.isVoice) {
            VoiceBubble(placement, content, surroundings)
        } else if (call != null) {
            CallRecordCard(call, null)
        } else if (content.hasText) {
            MessageBubble(placement, surroundings)
        }

        /**
         * Attachments the bubble does not draw itself are shown below it.
         */
        val drawn = spotlightBubble(message, content)
        val below = unlistedAttachments(message, content.attachments, drawn)
        // A deleted message never shows attachments, even when some remain unlisted.
        if (message.deletedAt == null && below.isNotEmpty()) {
            MessageAttachments(
                artifacts = below,
                owner = AttachmentOwner(surroundings.roomId, message.id, message.author.isSelf),
            )
        }
    }
}

/**
 * Consumes presses on the main pass, so taps inside the picker and the action list don't close the menu.
 */
private fun Modifier.keepsTaps(): Modifier = pointerInput(Unit, PointerInputEventHandler {
        awaitPointerEventScope {
            while (true) {
                // Main runs from child to parent, so the picker and the actions handle their
                // presses first. Only the downs are consumed afterwards, which stops the column's
                // tap detector from starting. Moves and releases are left as they are for the
                // children and the scroll.
                awaitPointerEvent(PointerEventPass.Main).changes.forEach { if (it.changedToDown()) it.consume() }
            }
        }
    },
)

/**
 * Whether the spotlight draws a bubble with the message text.
 */
fun spotlightBubble(message: RoomMessage, content: MessageContent): Boolean {
    // Mirrors the branch order in Spotlight: deleted, then voice, then call, then text. A voice
    // message counts only when it has text, and a call card never counts. The result goes to
    // unlistedAttachments as the flag for what the bubble already drew.
    if (message.deletedAt != null) return false
    return when {
        content.isVoice -> content.hasText
        message.call != null -> false
        else -> content.hasText
    }
}

/**
 * One picker item per known reaction, labelled by whether the user has already reacted with it.
 */
fun reactionChoices(message: RoomMessage, localizer: Localizer): List<ReactionPickerItem> {
    return MessageReaction.known.map { emoji ->
        val mine = ReactionToggle.isMine(message.reactions, emoji)
        // The label describes what a tap would do: removing the reaction if it is already mine,
        // adding it otherwise.
        val key = if (mine) StringKeys.chatMessageMenuReactOff else StringKeys.chatMessageMenuReactOn
        ReactionPickerItem(
            emoji = emoji.raw,
            selected = mine,
            label = localizer.text(key, mapOf("emoji" to emoji.raw)),
        )
    }
}

/** The menu entry for an action; actions in [OFFLINE_CLOSED] are disabled while the user can't write. */
fun menuEntry(action: MessageAction, message: RoomMessage, actions: MessageActions, localizer: Localizer, canWrite: Boolean = true): MessageMenuEntry {
    return MessageMenuEntry(
        id = action.id,
        title = MessageActionText.title(action, localizer),
        icon = MessageActionText.icon(action),
        destructive = action == MessageAction.Delete,
        enabled = canWrite || action !in OFFLINE_CLOSED,
        run = { actions.perform(action, message) },
    )
}

/**
 * The actions that are unavailable while the user can't write.
 */
val OFFLINE_CLOSED: Set<MessageAction> = setOf(
    MessageAction.Edit,
    MessageAction.Delete,
    MessageAction.Pin,
    MessageAction.Unpin,
)

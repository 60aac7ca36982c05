package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import life.lifeos.core.contracts.MessageReaction
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.CommentsChip
import life.lifeos.core.designsystem.ReactionBar
import life.lifeos.core.designsystem.ReactionChipItem
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.model.MessageActions
import life.lifeos.feature.conversation.model.ThreadMarkers

/**
 * Reaction chip row beneath the bubble, highlighting chips the user contributed
 * to. Toggling a chip routes to `actions.react`. Renders nothing when there are
 * no reactions with a positive count.
 */
@Composable
internal fun MessageReactions(
    message: RoomMessage,
    actions: MessageActions,
    modifier: Modifier = Modifier,
) {
    // Tallies with a zero or negative count are dropped, so a fully withdrawn reaction leaves no
    // chip.
    val reactions = message.reactions.orEmpty().filter { it.count > 0 }
    if (reactions.isEmpty()) return
    val items = reactions.map { tally ->
        ReactionChipItem(
            emoji = tally.emoji.raw,
            count = tally.count.toInt(),
            mine = tally.mine,
            label = text(
                if (tally.mine) StringKeys.chatReactionsMine else StringKeys.chatReactionsOther,
                mapOf("emoji" to tally.emoji.raw, "count" to tally.count),
            ),
        )
    }
    // The toggle callback is remembered per actions and message, so recomposition hands
    // ReactionBar the same lambda unless either changes.
    ReactionBar(
        items = items,
        testId = "message-reaction",
        onToggle = remember(actions, message) { { emoji -> actions.react(message, MessageReaction.of(emoji)) } },
        modifier = modifier,
    )
}

/**
 * Per-row thread marker under the bubble. Renders a thread chip ("N comments" /
 * unread badge) for a root that started a thread; tap pushes a [ConversationRoute]
 * for that thread root. Renders nothing when [RowSurroundings.markers] is absent or
 * the message has no replies.
 */
@Composable
internal fun ThreadMarker(message: RoomMessage, surroundings: RowSurroundings) {
    val markers = surroundings.markers ?: return
    if (!markers.hasReplies(message)) return
    val navigator = LocalAppServices.current.navigator
    val unread = markers.unreadReplies(message)
    // The open callback is remembered per navigator, surroundings and message. When navigator is
    // null, tapping does nothing.
    ThreadMarkerView(
        unread = unread,
        replies = markers.replyCount(message),
        onOpen = remember(navigator, surroundings, message) {
            { navigator?.push(ConversationRoute(surroundings.roomId, threadRootId = message.id)) }
        },
    )
}

/** Presentational thread marker: a comments chip with an open-thread action and unread badge. */
@Composable
private fun ThreadMarkerView(unread: Int, replies: Int?, onOpen: () -> Unit) {
    // Only a positive unread count picks the unread label. Zero falls back to the plain
    // open-thread label, while the same value still drives the badge.
    val label = if (unread > 0) {
        text(StringKeys.conversationMessageActionsThreadUnread, mapOf("count" to unread))
    } else {
        text(StringKeys.conversationMessageActionsOpenThread)
    }
    // When replies is null the chip shows a plain replies label without a number. Otherwise
    // ThreadMarkers.commentsKey chooses the key from the count.
    val accessory: String = replies?.let { text(ThreadMarkers.commentsKey(it), mapOf("count" to it)) }
        ?: text(StringKeys.conversationThreadRepliesPlain)
    CommentsChip(
        accessory = accessory,
        action = ChatAction(label = label, testId = "message-thread-open", perform = onOpen),
        unreadCount = unread,
    )
}

package life.lifeos.feature.telegramchat.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.designsystem.MessageFooter
import life.lifeos.core.designsystem.MessageMeta
import life.lifeos.core.designsystem.MetaText
import life.lifeos.core.designsystem.ReactionBar
import life.lifeos.core.designsystem.ReactionChipItem
import life.lifeos.core.designsystem.ReadState
import life.lifeos.core.designsystem.ReadStatus
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.clock
import life.lifeos.core.strings.StringKeys

/** The `(edited) · time · ●/✓` meta line + reaction chips, as the bubble's
 *  [MessageFooter]. The read tick shows on own messages only; incoming
 *  ones show no mark. */
internal fun messageFooter(
    message: TelegramMessage,
    onReact: ((String) -> Unit)?,
): MessageFooter = MessageFooter(
    own = message.outgoing,
    meta = { MessageMetaLine(message) },
    reactions = { MessageReactionsView(message, onReact) },
)

@Composable
private fun MessageMetaLine(message: TelegramMessage) {
    val format = rememberTimeFormat()
    // The pieces appear in this order: the edited marker, the time, then the read mark.
    MessageMeta {
        if (message.editedAt != null) MetaText(text(StringKeys.telegramMessageEdited))
        // The time is left out whenever clock yields null for sentAt.
        format.clock(message.sentAt)?.let { MetaText(it) }
        if (message.outgoing) {
            // The mark's word is its content description, so a screen
            // reader names the bubble's read state.
            ReadStatus(
                state = if (message.read) ReadState.Read else ReadState.Sent,
                label = text(
                    if (message.read) StringKeys.conversationMessageReadMarkRead
                    else StringKeys.conversationMessageReadMarkSent,
                ),
                modifier = Modifier.testTag("telegram-message-read-mark"),
            )
        }
    }
}

/** The message's reactions as the shared [ReactionBar]; nothing when it has none. */
@Composable
private fun MessageReactionsView(message: TelegramMessage, onReact: ((String) -> Unit)?) {
    // Returning here means an empty reaction list draws no bar at all.
    if (message.reactions.isEmpty()) return
    val label = text(StringKeys.telegramChatReactionsLabel)
    // Keyed on both the reactions and the label, so the chips are rebuilt only when either one
    // changes.
    val items = remember(message.reactions, label) {
        message.reactions.map {
            // Counts are Long but the chip takes Int. Anything above Int.MAX_VALUE shows as
            // 2147483647 instead of wrapping: 3000000000 would otherwise become -1294967296.
            ReactionChipItem(
                emoji = it.emoji,
                count = it.count.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
                mine = it.chosen,
                label = label,
            )
        }
    }
    ReactionBar(items = items, testId = "telegram-reaction", onToggle = onReact)
}

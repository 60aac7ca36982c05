package life.lifeos.core.telegram

import java.time.Instant

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramForumTopic
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.contracts.TelegramOutgoing
import life.lifeos.core.contracts.TelegramOutgoingState
import life.lifeos.core.contracts.TelegramSponsoredMessage

/**
 * Everything one chat's feed view renders from, as a single immutable value.
 */
data class TelegramMessageFeedState(
    val dialog: TelegramDialog? = null,
    val messages: List<TelegramMessage> = emptyList(),
    /**
     * Sends made from this feed; [pending] narrows them to the ones not yet confirmed.
     */
    val outgoing: List<TelegramOutgoing> = emptyList(),
    val sponsored: List<TelegramSponsoredMessage> = emptyList(),
    val hasOlder: Boolean = false,
    val syncing: Boolean = false,
    val loadingOlder: Boolean = false,
    val failure: TelegramReadFailure? = null,
    val olderFailure: TelegramReadFailure? = null,
    /**
     * The oldest confirmed message id; older pages can only be loaded while it is known.
     */
    val confirmedLow: Long? = null,
    /** When the visible messages were last saved. */
    val savedAt: Instant? = null,
    /** The conversation every field in this value is for. */
    val owner: String? = null,
    /**
     * The forum topic this feed is scoped to, or `null` for a whole chat.
     */
    val topic: TelegramForumTopic? = null,
    /**
     * The old chat's records for a topic that outlived its upgrade to a forum, kept apart from
     * [messages].
     */
    val migrated: List<TelegramMessage> = emptyList(),
    val migratedOlder: Boolean = false,
) {
    /**
     * Derived on every read rather than stored, so it can never disagree with dialog and failure.
     */
    val view: TelegramMessageView
        get() = when {
            // Checked first: a loaded dialog shows messages even when failure is also set.
            dialog != null -> TelegramMessageView.Messages
            failure != null -> TelegramMessageView.Failed(failure)
            else -> TelegramMessageView.Opening
        }

    /** Whether scrolling to the top still has anywhere to go. */
    val canLoadOlder: Boolean
        get() = (hasOlder && confirmedLow != null) || (migratedOlder && migrated.isNotEmpty())

    /** The sends that are neither marked sent nor already present in [messages]. */
    val pending: List<TelegramOutgoing>
        get() {
            // A hash set keeps each outgoing check constant-time instead of scanning messages per
            // send.
            val delivered = messages.mapTo(HashSet(), TelegramMessage::id)
            return outgoing.filter {
                // A send with no message id leaves this list only once marked Sent; one whose id
                // already appears in messages drops out before then.
                it.state != TelegramOutgoingState.Sent &&
                    (it.messageId == null || it.messageId !in delivered)
            }
        }

    /** This chat's feed messages together with whether older ones exist. */
    internal val part: TelegramFeedPart get() = TelegramFeedPart(messages, hasOlder)
}

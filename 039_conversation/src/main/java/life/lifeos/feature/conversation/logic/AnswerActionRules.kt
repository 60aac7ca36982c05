/*
 * Decides which room messages count as agent answers that get an action bar, and trims the
 * overflow menu so it does not repeat the bar's own buttons.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageAuthorKind

/** Which messages are answer turns with an action bar, and what their `⋯` menu keeps. */
object AnswerActionRules {
    /** An agent's live answer: agent-authored, not deleted, not a service line. */
    fun shows(message: RoomMessage): Boolean =
        message.author.kind == RoomMessageAuthorKind.Agent &&
            message.deletedAt == null &&
            message.serviceEvent == null &&
            message.continuation == null

    /**
     * The menu's actions without those the bar already offers: copying always, forwarding when
     * the bar's share button forwards ([barForwards]).
     */
    fun more(layout: MessageMenuLayout, barForwards: Boolean): List<MessageAction> =
        (layout.quick + layout.rows).filterNot {
            // CopyText is always dropped, and Forward only when barForwards is true; so quick
            // [CopyText, Forward] with rows [Delete] and barForwards false gives [Forward,
            // Delete].
            it == MessageAction.CopyText || (barForwards && it == MessageAction.Forward)
        }
}

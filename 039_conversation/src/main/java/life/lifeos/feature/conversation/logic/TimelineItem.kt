/*
 * Models every row kind a conversation timeline can show as one sealed type, so list code can
 * branch exhaustively over them. Each item derives an id from its source object's id, usually with
 * a kind prefix, and a listKey that defaults to that id unless the kind overrides it.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.sync.OutgoingMessage

sealed interface TimelineItem {
    val id: String
    val listKey: String get() = id

    data class Day(
        val messageId: String,
        val createdAt: String,
        val day: String? = null,
    ) : TimelineItem {
        override val id: String get() = "day-$messageId"
        /**
         * With day set, every Day row for that day shares the key "day-of-" plus the day,
         * whichever message it precedes; with day null, the key falls back to its id.
         */
        override val listKey: String get() = day?.let { "day-of-$it" } ?: id
    }

    data class Message(
        val placement: MessagePlacement,
        val continuity: String? = null,
    ) : TimelineItem {
        override val id: String get() = placement.message.id
        override val listKey: String get() = continuity ?: id
    }

    data class Service(val message: RoomMessage) : TimelineItem {
        override val id: String get() = message.id
    }

    data class Execution(
        val execution: RoomExecution,
        val leadsQueue: Boolean = false,
    ) : TimelineItem {
        /**
         * The prefixes keep an execution with id x apart as "execution-x", "execution-input-x" and
         * "stopped-answer-x".
         */
        override val id: String get() = "execution-${execution.id}"
        override val listKey: String get() = turnKey(execution.id)
    }

    data class InputRequest(val execution: RoomExecution) : TimelineItem {
        override val id: String get() = "execution-input-${execution.id}"
    }

    data class StoppedAnswer(val execution: RoomExecution) : TimelineItem {
        override val id: String get() = "stopped-answer-${execution.id}"
    }

    data class Pending(val outgoing: OutgoingMessage) : TimelineItem {
        override val id: String get() = "pending-${outgoing.id}"
        override val listKey: String get() = sendKey(outgoing.id)
    }

    data class SentToTurn(val messageId: String) : TimelineItem {
        override val id: String get() = "sent-to-turn-$messageId"
    }

    data class Suggestions(
        val placement: MessagePlacement,
    ) : TimelineItem {
        override val id: String get() = "suggestions-${placement.message.id}"
    }
}

package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageCompletion
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The mark a bubble carries for how its message ended. A replaced message is marked replaced
 * regardless of how it had ended, then cancelled, then uncertain; a message without a completion
 * carries none.
 */
enum class CompletionMark(val key: StringKey, val failure: Boolean) {
    Replaced(StringKeys.conversationMessageReplaced, failure = false),
    Cancelled(StringKeys.conversationMessageCancelled, failure = false),
    Uncertain(StringKeys.conversationMessageUncertain, failure = true),
    ;

    companion object {
        fun of(message: RoomMessage): CompletionMark? = when {
            // Replacement is checked before completion, so a cancelled message that was replaced
            // shows Replaced.
            message.replacedBy != null -> Replaced
            message.completion == null -> null
            // Any completion other than Cancelled falls to Uncertain, the only mark flagged as a
            // failure.
            message.completion == RoomMessageCompletion.Cancelled -> Cancelled
            else -> Uncertain
        }
    }
}

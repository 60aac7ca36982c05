package life.lifeos.core.contracts

/**
 * [OpenEnumSerializer] for [ConversationPushReason]; unknown values survive as [ConversationPushReason.Unknown].
 */
object ConversationPushReasonSerializer :
    OpenEnumSerializer<ConversationPushReason>("ConversationPushReason", ConversationPushReason.Companion::of, { it.raw })

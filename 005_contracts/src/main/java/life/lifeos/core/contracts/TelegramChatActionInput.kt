/*
 * Carries a chat action request with a client request ID; action and duration use custom
 * serializers, and duration and revoke default to null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TelegramChatActionInput(
    @Serializable(with = TelegramChatActionSerializer::class) val action: TelegramChatAction,
    val clientRequestId: String,
    @Serializable(with = RoomMuteDurationSerializer::class) val duration: RoomMuteDuration? = null,
    val revoke: Boolean? = null,
)

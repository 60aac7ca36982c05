/*
 * Serializable request payload for discarding a Telegram call; durationSeconds and video default
 * to null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The reason field goes through TelegramCallEndReasonSerializer instead of its default serializer.
 */
@Serializable
data class DiscardTelegramCall(
    val clientRequestId: String,
    val durationSeconds: Long? = null,
    @Serializable(with = TelegramCallEndReasonSerializer::class)
    val reason: TelegramCallEndReason,
    val video: Boolean? = null,
)

/*
 * Serializable Telegram message search request; only clientRequestId and query must be given, and
 * filter is encoded through TelegramSearchFilterSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class SearchTelegramMessages(
    val before: Double? = null,
    val clientRequestId: String,
    @Serializable(with = TelegramSearchFilterSerializer::class)
    val filter: TelegramSearchFilter? = null,
    val peer: String? = null,
    val query: String,
    val topicId: Double? = null
)

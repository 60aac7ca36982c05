/*
 * Serializable payload with a required clientRequestId and optional filter, offset and query
 * fields.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent optional fields decode to null through their defaults; filter goes through
 * TelegramMemberFilterSerializer.
 */
@Serializable
data class ListTelegramMembers(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("filter")
    @Serializable(with = TelegramMemberFilterSerializer::class)
    val filter: TelegramMemberFilter? = null,
    @SerialName("offset")
    val offset: Double? = null,
    @SerialName("query")
    val query: String? = null
)

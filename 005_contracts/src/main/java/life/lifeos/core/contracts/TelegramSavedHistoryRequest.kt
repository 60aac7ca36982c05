/*
 * Serializable saved-history request where only clientRequestId is required and before and from
 * default to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TelegramSavedHistoryRequest(
    val before: Double? = null,
    val clientRequestId: String,
    val from: String? = null,
)

/*
 * Serializable Telegram peer search request; both fields are required, with no defaults.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class SearchTelegramPeers(
    val clientRequestId: String,
    val query: String
)

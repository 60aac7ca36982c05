/*
 * Serializable claimed-agent record: URLs, slug and capabilities are required, while commands and
 * token default to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class HermesClaimedAgent(
    val a2aUrl: String,
    val capabilities: List<String>,
    val commands: List<String>? = null,
    val postUrl: String,
    val slug: String,
    val token: String? = null,
)

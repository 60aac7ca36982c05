/*
 * Serializable authorization URL with its expiry string; returnParams is null unless supplied.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class ConnectorAuthorization(
    val authorizationUrl: String,
    val expiresAt: String,
    val returnParams: List<String>? = null
)

/*
 * Serializable request holding a client request id and an optional returnTo, which is null when
 * omitted.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class StartOwnMcpAuthorization(
    val clientRequestId: String,
    val returnTo: String? = null,
)

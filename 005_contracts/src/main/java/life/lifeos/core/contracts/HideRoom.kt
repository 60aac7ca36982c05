/*
 * Serializable payload holding just a client request id, required when decoding.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class HideRoom(
    val clientRequestId: String,
)

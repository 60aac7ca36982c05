/*
 * Serializable payload pairing a call id with a Long expiry value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class GroupCallKeepalive(
  val callId: String,
  val expiresInMs: Long,
)

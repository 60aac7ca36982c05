/*
 * Holds a serializable call reply: its id, plus an optional expiry, ICE servers and flags.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Every field except callId defaults to null, so decoding accepts input that omits those keys.
 */
@Serializable
data class CallAcceptReply(
  val callId: String,
  val expiresAt: String? = null,
  val iceServers: List<CallIceServer>? = null,
  val relayOnly: Boolean? = null,
  val repeated: Boolean? = null
)

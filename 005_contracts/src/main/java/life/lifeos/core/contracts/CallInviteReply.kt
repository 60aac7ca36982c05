/*
 * Serializable reply to a call invite, carrying the call id and its ICE servers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Because of EncodeDefault, expiresAt is written even when null, while a null relayOnly is omitted
 * by default.
 */
@Serializable
data class CallInviteReply(
    val callId: String,
    @EncodeDefault val expiresAt: String? = null,
    val iceServers: List<CallIceServer>,
    val relayOnly: Boolean? = null,
)

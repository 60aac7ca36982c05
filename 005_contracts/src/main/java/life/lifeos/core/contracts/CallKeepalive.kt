package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Keepalive for a call, carrying the time in milliseconds until it expires.
 */
@Serializable
data class CallKeepalive(val callId: String, val expiresInMs: Long)

/*
 * Describes one call server's address, port, supported protocols (stun, tcp, turn) and optional
 * credentials as a serializable record.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * When decoding, the nullable fields may be absent and become null, but every other field must be
 * present.
 */
@Serializable
data class TelegramCallServer(
    val id: String,
    val ip: String,
    val ipv6: String? = null,
    val password: String? = null,
    val peerTag: String? = null,
    val port: Long,
    val stun: Boolean,
    val tcp: Boolean,
    val turn: Boolean,
    val username: String? = null
)

/*
 * One relay endpoint: addresses, port, optional credentials and peer tag, and TURN, STUN and TCP
 * flags.
 */
package life.lifeos.core.telegramcalls

class RelayServer(
    val id: Long,
    val ip: String,
    val ipv6: String?,
    val port: Int,
    val username: String?,
    val password: String?,
    val peerTag: ByteArray?,
    val turn: Boolean,
    val stun: Boolean,
    val tcp: Boolean
)

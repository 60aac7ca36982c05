package life.lifeos.core.telegramcallsmedia

import life.lifeos.core.telegramcalls.RelayServer

/** A relay server in the transport's shape: absent text fields are empty strings. */
internal class NtgRelay(
    val id: Long,
    val ip: String,
    val ipv6: String,
    val port: Int,
    val username: String,
    val password: String,
    val turn: Boolean,
    val stun: Boolean,
    val tcp: Boolean,
    val peerTag: ByteArray?,
)

/** Converts a relay server into the transport's shape. */
internal fun RelayServer.toNtgRelay() =
    NtgRelay(id, ip, ipv6 ?: "", port, username ?: "", password ?: "", turn, stun, tcp, peerTag)

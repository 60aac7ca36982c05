package life.lifeos.core.telegramcallsmedia

import life.lifeos.core.telegramcalls.RelayServer

/** Converts a relay server into the transport's shape. */
internal fun RelayServer.toNtgRelay() =
    NtgRelay(id, ip, ipv6 ?: "", port, username ?: "", password ?: "", turn, stun, tcp, peerTag)

/*
 * Converts RelayServer values into NtgRtcServer entries placed back to back in one native block,
 * so native code can walk them from the first entry.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import androidx.compose.runtime.internal.StabilityInferred
import life.lifeos.core.telegramcalls.RelayServer

@StabilityInferred(parameters = 1)
internal object NtgRtcServers {
    /** Allocates a contiguous native server array filled from [servers]. */
    fun contiguous(servers: List<RelayServer>): List<NtgRtcServer> {
        // An empty list yields an empty result without allocating native memory.
        if (servers.isEmpty()) return emptyList()
        // toArray allocates a single block for all entries with this instance as the first; the
        // cast is needed because it returns Structure[].
        val entries = NtgRtcServer().toArray(servers.size).map { it as NtgRtcServer }
        servers.zip(entries).forEach { (server, entry) ->
            entry.fill(server)
            // write() copies the Kotlin fields into native memory; without it native code would
            // not see the values just set.
            entry.write()
        }
        return entries
    }

    private fun NtgRtcServer.fill(server: RelayServer) {
        id = server.id
        ipv4 = server.ip
        // Missing optional values become empty strings rather than null pointers.
        ipv6 = server.ipv6 ?: ""
        port = server.port.toShort()
        username = server.username ?: ""
        password = server.password ?: ""
        turn = nativeFlag(server.turn)
        stun = nativeFlag(server.stun)
        tcp = nativeFlag(server.tcp)
        // The Memory is held by the field, so the tag bytes stay allocated while the entry is
        // reachable.
        peerTag = server.peerTag?.let { nativeBytes(it) }
        peerTagLen = server.peerTag?.size?.toLong() ?: 0L
    }
}

package life.lifeos.core.livekitmedia

import life.lifeos.core.contracts.CallIceServer

/** The ICE servers and relay policy the room entry brought with it; `fields` exposes the server
 *  count, not the credentials. Absent when there is nothing usable and relaying isn't required. */
class EntryIce private constructor(
    val servers: List<CallIceServer>,
    val relayOnly: Boolean,
) {
    val fields: Map<String, String> get() = mapOf(
        "turn" to servers.size.toString(),
        "relayOnly" to relayOnly.toString(),
    )

    companion object {
        fun of(servers: List<CallIceServer>?, relayOnly: Boolean?): EntryIce? {
            // Blank URLs are dropped first, then any server left with none; a server listing only
            // " " disappears.
            val kept = (servers ?: emptyList())
                .map { server -> server.copy(urls = server.urls.filter { it.isNotBlank() }) }
                .filter { it.urls.isNotEmpty() }
            // When relaying is required, an empty server list is still returned, so the policy is
            // kept.
            if (kept.isEmpty() && relayOnly != true) return null
            return EntryIce(kept, relayOnly == true)
        }
    }
}

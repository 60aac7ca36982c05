/*
 * Pure functions that build new agent lists: merging a fetched page, applying a rename or delete
 * by id, and finding the main room.
 */
package life.lifeos.feature.agents.rules

import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfoPurpose

/** Merge helpers for paged agent lists and renaming/removing one loaded agent. */
object AgentLibrary {
    fun appendingUnseen(current: List<AgentSummary>, page: List<AgentSummary>): List<AgentSummary> {
        val seen = current.mapTo(HashSet(), AgentSummary::id)
        // seen.add returns false for an id already in current or earlier in this page, so that
        // entry is dropped: current [a,b] plus page [b,c,c] gives [a,b,c].
        return current + page.filter { seen.add(it.id) }
    }

    fun replacing(agents: List<AgentSummary>, renamed: AgentSummary): List<AgentSummary> =
        agents.map { agent -> if (agent.id == renamed.id) renamed else agent }

    fun removing(agents: List<AgentSummary>, id: String): List<AgentSummary> =
        agents.filterNot { agent -> agent.id == id }

    /**
     * Returns null when no room has the Main purpose.
     */
    fun mainRoom(rooms: List<RoomEntry>): RoomEntry? =
        rooms.firstOrNull { room -> room.purpose == RoomInfoPurpose.Main }
}

/*
 * Builds the scenario board in three concurrent stages: room paging overlaps the personal agent
 * request, group rosters are fetched per room, then schedules are fetched per source. Sources are
 * ordered Main first, then personal agents, then group agents, and schedule outcomes keep that
 * order. Each guarded helper rethrows CancellationException so that coroutine cancellation still
 * propagates, and turns any other exception into localized text through reason.
 */
package life.lifeos.feature.scenarios

import java.util.concurrent.CancellationException

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.featurekit.message
import life.lifeos.core.sync.roomAgents
import life.lifeos.feature.scenarios.rules.GroupRoom
import life.lifeos.feature.scenarios.rules.RefusalSubject
import life.lifeos.feature.scenarios.rules.ScenarioAgent
import life.lifeos.feature.scenarios.rules.ScenarioBoard
import life.lifeos.feature.scenarios.rules.ScenarioRefusal
import life.lifeos.feature.scenarios.rules.ScenarioSource
import life.lifeos.feature.scenarios.rules.SourceSchedules
import life.lifeos.feature.scenarios.rules.agentId

/**
 * Reads every schedule source (the Main room, the personal agents and the agents of group rooms)
 * and their schedules into a [ScenarioBoard]. Rooms, rosters and schedules are read concurrently;
 * a failed read is turned into a failure text or a refusal instead of failing the whole board.
 */
public class ScenariosReader(private val services: ScenariosServices) {

    /**
     * Holds either the results of a full paging, or, after a failure, only the failure text with
     * no main room and no groups.
     */
    private class FoundRooms(
        val main: String? = null,
        val groups: List<RoomEntry> = emptyList(),
        val failure: String? = null,
    )

    /**
     * Holds one room's outcome: a successful roster fills sources and a failed one fills refusals;
     * groupSources concatenates these across rooms.
     */
    private class GroupSources(
        val sources: List<ScenarioSource> = emptyList(),
        val refusals: List<ScenarioRefusal> = emptyList(),
    )

    /**
     * Room paging runs in its own coroutine so that it overlaps the agents call; group rosters
     * must wait for it. If paging failed, the board holds only the personal sources plus the rooms
     * failure text.
     */
    public suspend fun read(): ScenarioBoard = coroutineScope {
        val roomsRead = async { foundRooms() }
        val agents = services.api.agents()
        val rooms = roomsRead.await()
        val groups = groupSources(rooms.groups)
        val sources = buildList {
            rooms.main?.let { add(ScenarioSource.Main(it)) }
            agents.forEach { add(ScenarioSource.Personal(it.roomId, ScenarioAgent(it.id, it.name))) }
            addAll(groups.sources)
        }
        /**
         * awaitAll returns results in the order of sources, so outcomes line up with the Main,
         * personal, group ordering.
         */
        val outcomes = sources.map { source -> async { schedules(source) } }.awaitAll()
        ScenarioBoard.collecting(outcomes, groups.refusals, rooms.failure)
    }

    /**
     * Any non-cancellation failure discards the pages already read, because rooms returns nothing
     * partial.
     */
    private suspend fun foundRooms(): FoundRooms = try {
        rooms()
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (failure: Exception) {
        FoundRooms(failure = reason("scenarios_rooms_failed", failure, emptyMap()))
    }

    // Pages through the room list until there is no next page.
    private suspend fun rooms(): FoundRooms {
        // If several rooms have the Main purpose, the last one seen wins.
        var main: String? = null
        val groups = mutableListOf<RoomEntry>()
        var before: String? = null
        do {
            val page = services.messenger.rooms(before)
            page.rooms.forEach { room ->
                if (room.purpose == RoomInfoPurpose.Group && room.hasAgent) groups += room
                if (room.purpose == RoomInfoPurpose.Main) main = room.id
            }
            // A null cursor ends the loop; a first page with a cursor and a second without it
            // means two messenger calls.
            before = page.nextBefore
        } while (before != null)
        return FoundRooms(main = main, groups = groups)
    }

    private suspend fun groupSources(rooms: List<RoomEntry>): GroupSources = coroutineScope {
        rooms
            .map { room -> async { roster(room) } }
            .awaitAll()
            .let { results -> GroupSources(results.flatMap { it.sources }, results.flatMap { it.refusals }) }
    }

    private suspend fun roster(room: RoomEntry): GroupSources = try {
        val agents = services.messenger.roomAgents(room.id)
        // One GroupRoom is shared by every agent source of this room, so all of them carry the
        // same canRemove value.
        val ref = GroupRoom(room.id, room.title, agents.canRemove)
        GroupSources(
            sources = agents.agents.map { ScenarioSource.Group(ref, ScenarioAgent(it.id, it.name)) },
        )
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (failure: Exception) {
        val refuse = reason(
            "scenarios_group_agents_failed",
            failure,
            mapOf("room" to room.id),
        )
        // The refusal is keyed by room id and named by the room title, and the room id also goes
        // into the failure fields.
        GroupSources(
            refusals = listOf(
                ScenarioRefusal(room.id, RefusalSubject.Named(room.title), refuse),
            ),
        )
    }

    private suspend fun schedules(source: ScenarioSource): SourceSchedules = try {
        SourceSchedules.Listed(source, services.api.schedules(source))
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (failure: Exception) {
        SourceSchedules.Refused(
            source,
            reason(
                "scenarios_agent_schedules_failed",
                failure,
                buildMap {
                    put("room", source.roomId)
                    // The agent field is added only when the source has an agentId; otherwise the
                    // fields hold the room alone.
                    source.agentId?.let { put("agent", it) }
                },
            ),
        )
    }

    /**
     * Every failure path ends here, turning the value from services.failed for the event key,
     * error and fields into localized text.
     */
    private fun reason(event: String, error: Exception, fields: Map<String, String>): String =
        services.localizer.message(services.failed(event, error, fields))
}

package life.lifeos.feature.conversation.composer

import life.lifeos.feature.conversation.logic.MentionCandidate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.contracts.RoomAgentSummary
import life.lifeos.core.contracts.RoomExternalAgentList
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMemberKind
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.roomAgents
import life.lifeos.core.sync.roomExternalAgents
import life.lifeos.feature.conversation.logic.ChosenAgent
import life.lifeos.feature.conversation.logic.ChosenMentions
import life.lifeos.feature.conversation.logic.ExternalMentions
import life.lifeos.feature.conversation.logic.GroupAddress
import life.lifeos.feature.conversation.logic.GroupAddressRefusal
import life.lifeos.feature.conversation.logic.MentionDraft
import life.lifeos.feature.conversation.logic.MentionQuery
import life.lifeos.feature.conversation.model.apiError

internal fun ComposerModel.mentionSuggestions(
  draft: String,
  agents: ComposerMentions.Agents,
  external: List<MentionCandidate.External> = mentions.external.value,
): MentionSuggestions? {
  val suggestions = mentions.suggestions(draft, surroundings(), agents, external) ?: return null
  // While editing, the all-agents candidate is dropped. If nothing remains, null is returned
  // rather than an empty list.
  return if (status.value.editing == null) suggestions
  else suggestions.copy(items = suggestions.items - MentionCandidate.AllAgents).takeIf {
    it.items.isNotEmpty()
  }
}

/** Agent and external-agent roster for the @-mention picker — its two
 *  independent state slots. */
class ComposerMentions(
    private val roomId: String,
    private val services: ComposerServices,
) {
    /** The agent roster slot: the loaded agents, or the error text of a failed load. */
    data class Agents(val agents: List<RoomAgentSummary>? = null, val error: String? = null)

    private val mutableAgents = MutableStateFlow(Agents())
    /** The room's agent roster for the @-mention picker and the agent composer
     * selector. */
    val agents: StateFlow<Agents> = mutableAgents.asStateFlow()

    private val mutableExternal = MutableStateFlow<List<MentionCandidate.External>>(emptyList())

    /** The room's external bots for the @-mention picker. */
    val external: StateFlow<List<MentionCandidate.External>> = mutableExternal.asStateFlow()

    private var picked: List<MentionCandidate> = emptyList()
    /**
     * Numbers each agent load; the roster is applied only if its number is above the last one
     * applied.
     */
    private var requested = 0
    private var applied = 0

    /** The roster in mention order: bots, then the external bots, then people,
     * then `@all`, then `@agents`. */
    internal fun candidates(
        surroundings: ComposerSurroundings,
        agents: Agents,
        external: List<MentionCandidate.External> = this.external.value,
    ): List<MentionCandidate> {
        // Mentions exist only in group rooms; any other purpose, or a null room, yields no
        // candidates.
        if (surroundings.room?.purpose != RoomInfoPurpose.Group) return emptyList()
        val people = surroundings.members
            .filter { it.kind == RoomMemberKind.Person && it.id != surroundings.viewerId }
            .map {
                MentionCandidate.Person(
                    personId = it.id,
                    name = it.displayName,
                    handle = it.handle,
                    avatarRevision = it.avatarRevision,
                )
            }
        // An unloaded roster gives no agents. Deleted agents are never offered.
        val bots = (agents.agents ?: emptyList())
            .filter { it.deletedAt == null }
            .map { MentionCandidate.Agent(it.id, it.name) }
        val everyone = listOfNotNull(
            if (surroundings.canMentionAll) MentionCandidate.All else null,
            if (surroundings.canMentionAllAgents) MentionCandidate.AllAgents else null,
        )
        return bots + external + people + everyone
    }

    /** The suggestion list for the draft's open @-fragment, or null when nothing matches. */
    internal fun suggestions(
        draft: String,
        surroundings: ComposerSurroundings,
        agents: Agents,
        external: List<MentionCandidate.External> = this.external.value,
    ): MentionSuggestions? {
        val query = MentionDraft.query(draft) ?: return null
        val matching = MentionDraft.matching(
            candidates(surroundings, agents, external),
            query.query,
        )
        return if (matching.isEmpty()) null else MentionSuggestions(query, matching)
    }

    /** Inserts the picked token and remembers the candidate. Returns the new
     * draft. */
    fun pick(candidate: MentionCandidate, draft: String, query: MentionQuery): String {
        // May hold the same candidate more than once; named() deduplicates by id.
        picked = picked + candidate
        return MentionDraft.insert(candidate, draft, query)
    }

    /** Where the draft addresses. [GroupAddress.Refused] while a group draft
     * @-mentions someone before the agent roster has loaded and no known agent
     * is named: that part of the address is unknown, so the composer holds it. */
    internal fun address(draft: String, surroundings: ComposerSurroundings): GroupAddress {
        val current = agents.value
        val agent = chosenAgent(draft, surroundings)
        // Only holds when no known agent is named. An agent already resolved from the draft
        // addresses it even before the roster loads.
        if (agent == null && awaitsAgents(surroundings.room, current, draft))
            return GroupAddress.Refused(
                current.error?.let(GroupAddressRefusal::CheckFailed) ?: GroupAddressRefusal.Loading,
            )
        return GroupAddress.resolve(draft, agent, current.agents, current.error)
    }

    /** The candidates the draft names, picked or typed. */
    internal fun chosen(draft: String, surroundings: ComposerSurroundings): ChosenMentions {
        if (surroundings.room?.purpose != RoomInfoPurpose.Group)
            return ChosenMentions(emptyList(), all = false)
        val chosen = MentionDraft.chosen(named(draft, surroundings), draft)
        // An @all in the draft counts only if the viewer may mention all.
        return chosen.copy(all = chosen.all && surroundings.canMentionAll)
    }

    /** Forgets the picked candidates. */
    fun reset() {
        picked = emptyList()
    }

    /** Loads the agent roster when the draft mentions someone and the roster has not loaded yet. */
    internal suspend fun prepare(draft: String, surroundings: ComposerSurroundings) {
        if (awaitsAgents(surroundings.room, mutableAgents.value, draft)) loadAgents(surroundings.room)
    }

    /** Fetches the agent roster for the @-mention picker and the agent
     * selector. A room without agents gets an empty roster, not a failure. */
    suspend fun loadAgents(room: RoomInfo?) {
        if (room?.purpose != RoomInfoPurpose.Group) return
        // Counted before the no-agent shortcut, so an empty roster for such a room also outranks
        // any older fetch still in flight.
        requested += 1
        val request = requested
        // No network call; a room without agents settles an empty list, so the draft no longer
        // waits on a roster.
        if (!room.hasAgent) return settle(request, Agents(emptyList()))
        val result: Result<List<RoomAgentSummary>> = try {
            Result.success(services.messenger.roomAgents(roomId).agents)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            Result.failure(ApiError.wrap(failure))
        }
        result
            .onSuccess { settle(request, Agents(it)) }
            .onFailure { failure: Throwable ->
                // Keep what already loaded; only a first failure needs to show.
                val error = failure.apiError
                services.logger.warning(
                    "room_agents_failed",
                    mapOf("room" to roomId, "reason" to error.logReason),
                )
                // A failure after a successful load leaves the loaded roster in place; the error
                // only replaces an unloaded (null) roster.
                if (mutableAgents.value.agents == null)
                    settle(request, Agents(error = services.localizer.message(error)))
            }
    }

    /** Fetches the external bots of this room. Failure is only logged —
     * the composer simply shows no external bots. Skipped outside groups and
     * on servers without the feature. */
    suspend fun loadExternal(room: RoomInfo?) {
        if (room?.purpose != RoomInfoPurpose.Group ||
            ServerFeature.AgentIntegrationGroups !in services.serverFeatures.value
        ) return
        val result: Result<RoomExternalAgentList> = try {
            Result.success(services.messenger.roomExternalAgents(roomId))
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            Result.failure(ApiError.wrap(failure))
        }
        result
            .onSuccess { mutableExternal.value = ExternalMentions.own(it, services.localizer) }
            .onFailure { failure: Throwable ->
                services.logger.warning(
                    "room_external_agents_failed",
                    mapOf("room" to roomId, "reason" to failure.apiError.logReason),
                )
            }
    }

    /**
     * Applies a roster only if its request is newer than the last applied one. If loads 1 and 2
     * are in flight and 2 settles first, applied becomes 2 and the late reply of 1 is dropped,
     * since 1 <= 2.
     */
    private fun settle(request: Int, agents: Agents) {
        // Out-of-order responses must not replay an older roster over a newer one.
        if (request <= applied) return
        applied = request
        mutableAgents.value = agents
    }

    private fun named(draft: String, surroundings: ComposerSurroundings): List<MentionCandidate> {
        val known = candidates(surroundings, agents.value)
            .filter { MentionDraft.contains(it.token, draft) }
        // Picked candidates come first, so distinctBy keeps the picked instance over a typed match
        // with the same id.
        return (picked + known).distinctBy { it.id }
    }

    // The agent named last in the draft.
    private fun chosenAgent(draft: String, surroundings: ComposerSurroundings): ChosenAgent? {
        val agent = named(draft, surroundings)
            .filterIsInstance<MentionCandidate.Agent>()
            .filter { MentionDraft.contains(it.token, draft) }
            .maxByOrNull { draft.lastIndexOf(it.token) }
        return agent?.let { ChosenAgent(it.agentId, it.name) }
    }

    private fun awaitsAgents(room: RoomInfo?, current: Agents, draft: String): Boolean =
        room?.purpose == RoomInfoPurpose.Group &&
            room.hasAgent &&
            current.agents == null &&
            anyMention.containsMatchIn(draft)

    private companion object {
        // Matches an @ at the start or after whitespace, followed by a non-space character. So
        // "a@b" and a lone "@ " do not count as mentions.
        val anyMention = Regex("""(?:^|\s)@\S""")
    }
}

/*
 * Drives the agents screen. It shows a kept first page, fetches the first page from the API,
 * refetches on each live-refresh signal and appends later pages by cursor. All state sits in one
 * MutableStateFlow that is exposed read-only. A generation counter is raised by each first-page
 * load, single-agent load, rename and delete, and a response whose captured generation no longer
 * matches is dropped. Successful first pages and local edits are written to a SectionShelf, so the
 * next start can show them before the server answers.
 */
package life.lifeos.feature.agents

import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.featurekit.agentBadge
import life.lifeos.core.featurekit.agentBadgeStatus
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.featurekit.info
import life.lifeos.core.featurekit.screens.SectionShelf
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.CreateAgentRoute
import life.lifeos.core.network.ApiError
import life.lifeos.feature.agents.rules.AgentLibrary

/**
 * State for the agents screen. It shows the latest result it still has while a retry runs;
 * it reports a failed retry beside that result instead of clearing the screen. A callback that
 * lands after a rename or delete drops through the generation check.
 */
class AgentsModel(
    val services: AgentsServices,
) {
    /**
     * Loading lasts until a first page arrives or a kept one is restored. Failed is set only when
     * no list is Ready, so an error never replaces a shown list.
     */
    sealed interface Phase {
        data object Loading : Phase

        data object Ready : Phase

        data class Failed(
            val error: ApiError,
        ) : Phase
    }

    data class State(
        val phase: Phase = Phase.Loading,
        val agents: List<AgentSummary> = emptyList(),
        val cursor: String? = null,
        val loadingMore: Boolean = false,
        val refreshFailure: ApiError? = null,
        val openingMain: Boolean = false,
        val prompting: AgentSummary? = null,
        val renaming: AgentSummary? = null,
        val deleting: AgentSummary? = null,
        /** When a kept list is on screen, when the server last answered for it. */
        val savedAt: Instant? = null,
    )

    private val mutableState = MutableStateFlow(State())
    val state = mutableState.asStateFlow()

    /**
     * Passing null closes the matching dialog. These setters leave generation alone, so they never
     * cancel an in-flight load.
     */
    fun prompt(agent: AgentSummary?) = mutableState.update { it.copy(prompting = agent) }

    fun rename(agent: AgentSummary?) = mutableState.update { it.copy(renaming = agent) }

    fun confirmDelete(agent: AgentSummary?) = mutableState.update { it.copy(deleting = agent) }

    private val live =
        AgentsLiveRefresh(services.hub, services.sleeper, services.logger)
    /**
     * Each first-page load and each showOne raises this and remembers the new value. loadMore only
     * reads it, so a reload, rename or delete that starts during a page fetch makes that page be
     * discarded.
     */
    private var generation = 0
    private val shelf = SectionShelf(services.screens?.of("library", AgentsPage.serializer()))

    suspend fun start() {
        // The kept list goes on screen before the first request. restore changes nothing if that
        // request has already finished.
        restore()
        reload()
        live.begin { reload() }
    }

    suspend fun stop() = live.end()

    suspend fun reload() {
        generation++
        val started = generation
        // The ticket is taken before the request and handed to keep once the page is shown.
        val ticket = shelf.ticket()
        try {
            val page = services.api.list(cursor = null)
            // Example: a reload starts at generation 3, and renamed raises it to 4 before the page
            // arrives. The page is dropped, so the edited list stays on screen and nothing is
            // kept.
            if (started != generation) return
            mutableState.update {
                it.copy(
                    phase = Phase.Ready,
                    agents = page.agents,
                    cursor = page.nextCursor,
                    refreshFailure = null,
                    savedAt = null,
                )
            }
            // Only this page is on screen now (started == generation), so it is exactly what
            // a kept first page should hold.
            shelf.keep(AgentsPage(page.agents, page.nextCursor), ticket)
        } catch (e: CancellationException) {
            // Cancellation is passed on rather than reported as a load failure.
            throw e
        } catch (error: Exception) {
            if (started != generation) return
            val failure = services.reporter.report("agents_load_failed", error)
            // The reporter decides whether the error counts as cancellation. If it does, the state
            // stays as it is.
            if (failure.isCancellation) return
            // A list already on screen stays, with refreshFailure set beside it. Otherwise the
            // phase becomes Failed.
            mutableState.update { current ->
                if (current.phase == Phase.Ready) {
                    current.copy(refreshFailure = failure)
                } else {
                    current.copy(phase = Phase.Failed(failure))
                }
            }
        }
    }

    /** Shows one agent by id and keeps it refreshed while live updates run. */
    suspend fun startOne(agentId: String) {
        showOne(agentId)
        live.begin { showOne(agentId) }
    }

    /**
     * This follows the same drop rules as reload. It swaps the list for the one agent and clears
     * the cursor, so loadMore does nothing here. It never touches the shelf or savedAt.
     */
    private suspend fun showOne(agentId: String) {
        generation++
        val started = generation
        try {
            val agent = services.api.read(agentId).summary
            if (started != generation) return
            mutableState.update {
                it.copy(
                    phase = Phase.Ready,
                    agents = listOf(agent),
                    cursor = null,
                    refreshFailure = null,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (error: Exception) {
            if (started != generation) return
            val failure = services.reporter.report("agent_card_load_failed", error)
            if (failure.isCancellation) return
            mutableState.update { current ->
                if (current.phase == Phase.Ready) {
                    current.copy(refreshFailure = failure)
                } else {
                    current.copy(phase = Phase.Failed(failure))
                }
            }
        }
    }

    suspend fun loadMore() {
        val current = state.value
        // A null cursor means there are no more pages. The loadingMore flag stops a second fetch
        // while one is running.
        val cursor = current.cursor ?: return
        if (current.loadingMore) return
        val started = generation
        mutableState.update { it.copy(loadingMore = true) }
        try {
            val page = services.api.list(cursor = cursor)
            if (started != generation) return
            mutableState.update {
                it.copy(
                    agents = AgentLibrary.appendingUnseen(it.agents, page.agents),
                    cursor = page.nextCursor,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (error: Exception) {
            // The error is only toasted, and the cursor is unchanged, so calling loadMore again
            // retries the same page.
            services.reporter.toast("agents_more_failed", error)
        } finally {
            // The flag is cleared on every exit: a kept page, a dropped page, an error or
            // cancellation.
            mutableState.update { it.copy(loadingMore = false) }
        }
    }

    /**
     * Raising the generation first discards any response still in flight, so it cannot bring back
     * the old name.
     */
    fun renamed(agent: AgentSummary) {
        generation++
        mutableState.update { it.copy(agents = AgentLibrary.replacing(it.agents, agent)) }
        keepShown()
    }

    fun deleted(agent: AgentSummary) {
        generation++
        mutableState.update { it.copy(agents = AgentLibrary.removing(it.agents, agent.id)) }
        keepShown()
    }

    private suspend fun restore() {
        // When nothing was kept, the screen stays in Loading.
        val saved = shelf.restore() ?: return
        mutableState.update { current ->
            if (current.phase != Phase.Loading) {
                current
            } else {
                current.copy(
                    phase = Phase.Ready,
                    agents = saved.value.agents,
                    cursor = saved.value.nextCursor,
                    savedAt = saved.savedAt,
                )
            }
        }
    }

    /** Saves the list now on screen under the shelf's current ticket, without waiting for it. */
    private fun keepShown() {
        // Without a ticket, nothing is saved.
        val ticket = shelf.ticket() ?: return
        val shown = state.value
        // Only a Ready list is saved, never the empty list of Loading or Failed.
        if (shown.phase != Phase.Ready) return
        // The save runs in services.deletion.detached, so renamed and deleted do not suspend.
        services.deletion.detached.launch { shelf.keep(AgentsPage(shown.agents, shown.cursor), ticket) }
    }

    fun open(agent: AgentSummary) {
        services.navigator?.push(ConversationRoute(agent.roomId))
    }

    suspend fun openMain() {
        // When the main room is already among the known rooms, navigation happens at once with no
        // request.
        val entry = AgentLibrary.mainRoom(services.rooms.value)
        if (entry != null) {
            services.navigator?.push(ConversationRoute(entry.id))
            return
        }
        // This guard ignores repeated taps while the main room is still being fetched.
        if (state.value.openingMain) return
        mutableState.update { it.copy(openingMain = true) }
        try {
            val snapshot = services.messenger.mainRoom()
            services.navigator?.push(ConversationRoute(snapshot.room.id))
        } catch (e: CancellationException) {
            throw e
        } catch (error: Exception) {
            services.reporter.toast("agents_main_room_failed", error)
        } finally {
            mutableState.update { it.copy(openingMain = false) }
        }
    }

    fun create() {
        services.navigator?.push(CreateAgentRoute)
    }

    fun look(
        agent: AgentSummary,
        rooms: List<RoomEntry>,
    ): AgentLook {
        // Example: an agent whose room is not in the list gets a badge built from its own status
        // only and the plain Agent avatar for its id. An agent whose room is found uses that
        // room's badge and avatar where they are set.
        val room = rooms.firstOrNull { it.id == agent.roomId }
        val badge =
            room?.agentBadge
                ?: agentBadgeStatus(agent.status, null, null)
        val avatar =
            room?.info?.avatarContent ?: AvatarContent.Agent(agent.id)
        return AgentLook(avatar, badge)
    }
}

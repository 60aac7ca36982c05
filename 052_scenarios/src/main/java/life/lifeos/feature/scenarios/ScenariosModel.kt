package life.lifeos.feature.scenarios

import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.screens.SectionShelf
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.scenarios.rules.ScenarioBoard
import life.lifeos.feature.scenarios.rules.ScenarioChip
import life.lifeos.feature.scenarios.rules.ScenarioEntry
import life.lifeos.feature.scenarios.rules.ScheduleSwitch
import life.lifeos.feature.scenarios.rules.agentId
import life.lifeos.feature.scenarios.rules.route
import life.lifeos.feature.scenarios.rules.visible

/**
 * Mutable-state holder for the scenario board. [state] is read-only outside.
 */
public class ScenariosModel(private val services: ScenariosServices) {

    /** The fetch phase for the first load. */
    public sealed interface Phase {
        public data object Loading : Phase
        public data object Ready : Phase
        public data class Failed(public val error: ApiError) : Phase
    }

    /** Immutable state observed by the screen. */
    public data class State(
        val phase: Phase = Phase.Loading,
        /** The last GOOD board — a rejected refresh never replaces it. */
        val board: ScenarioBoard = ScenarioBoard(),
        /** A reload failure over already loaded content. */
        val refreshFailure: ApiError? = null,
        /** The scenario key with an action in flight (suppresses re-tap; `null` = idle). */
        val busyKey: String? = null,
        /** A rejected action's message — never shown as a reload failure over valid content. */
        val actionFailure: String? = null,
        val chip: ScenarioChip = ScenarioChip.All,
        val query: String = "",
        /** When restored content was saved; cleared once a load succeeds. */
        val savedAt: Instant? = null,
    ) {
        /** The entries the current chip + query narrow the board to. */
        public val visible: List<ScenarioEntry> get() = board.visible(chip, query)
    }

    private val reader = ScenariosReader(services)
    private val shelf = SectionShelf(services.screens?.of("board", SavedBoard.serializer()))
    private var generation = 0

    private val mutableState = MutableStateFlow(State())
    public val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * Loads (first) or refreshes the board. Each call supersedes earlier ones: a result from an
     * older call is dropped.
     */
    public suspend fun reload() {
        generation += 1
        val mine = generation
        // While nothing is loaded yet, show kept content first; the load below still runs.
        if (state.value.phase == Phase.Loading) restore()
        // Taken before the read and handed to keep together with this call's result.
        val attempt = shelf.ticket()
        try {
            val next = reader.read()
            if (mine != generation) return // superseded — never overwrite a newer load
            mutableState.update {
                it.copy(phase = Phase.Ready, board = next, refreshFailure = null, savedAt = null)
            }
            // When no saved form can be made, nothing is kept, but the new board is already shown.
            val kept = SavedBoard.of(next) ?: return
            shelf.keep(kept, attempt)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // A failure from a superseded call is dropped just like its result.
            if (mine != generation) return
            val failure = services.failed("scenarios_agents_failed", error)
            // The error mapper can classify a failure as cancellation; then the phase and board
            // stay unchanged.
            if (failure.isCancellation) return
            // Restored content already counts as Ready, so a failed first fetch after a restore is
            // recorded as a refresh failure, and savedAt stays set, leaving the restored board on
            // screen.
            mutableState.update {
                // Over loaded content, keep the board and record the refresh failure;
                // otherwise the first load has failed.
                if (it.phase == Phase.Ready) it.copy(refreshFailure = failure)
                else it.copy(phase = Phase.Failed(failure))
            }
        }
    }

    /** Shows kept content while the first load is still pending. */
    private suspend fun restore() {
        val saved = shelf.restore() ?: return
        mutableState.update {
            // Restore suspends, so by the time it returns a load may already have set a phase;
            // that newer state is kept as it is.
            if (it.phase != Phase.Loading) it
            else it.copy(phase = Phase.Ready, board = saved.value.board(), savedAt = saved.savedAt)
        }
    }

    /** Switches the visible filter chip; re-narrows the visible entries. */
    public fun choose(chip: ScenarioChip) {
        mutableState.update { it.copy(chip = chip) }
    }

    /** Filters by search text on the loaded list. */
    public fun search(query: String) {
        // Longer input is cut to the first 128 characters.
        mutableState.update { it.copy(query = query.take(MAX_QUERY)) }
    }

    /** Opens the entry's source route. */
    public fun open(entry: ScenarioEntry) {
        services.navigator?.show(entry.route(), RoutePresentation.Push)
    }

    /** The empty state's way back to the chats list. */
    public fun openChats() {
        services.navigator?.backToRoot()
    }

    /**
     * Switches the entry's schedule as [ScheduleSwitch] offers it, then folds the returned
     * schedule into the board.
     */
    public suspend fun toggle(entry: ScenarioEntry) {
        val change = ScheduleSwitch.offered(entry.schedule)
        run(entry, "scenario_${change.rawValue}_failed") {
            val schedule = services.api.apply(change, entry)
            // Folds into the board current at write time, not the one seen when the tap began, so
            // a reload landing during the call is not overwritten.
            mutableState.update { it.copy(board = it.board.applying(entry.key, schedule)) }
        }
    }

    /**
     * One action in flight at a time, never a reload failure over valid content. Failures are
     * recorded; cancellation is rethrown.
     */
    private suspend fun run(entry: ScenarioEntry, event: String, action: suspend () -> Unit) {
        // Any action in flight blocks every entry, not only the same key; the extra tap is ignored
        // without a failure.
        if (state.value.busyKey != null) return
        // A new action clears the previous action's message.
        mutableState.update { it.copy(busyKey = entry.key, actionFailure = null) }
        try {
            action()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            val failure = services.failed(
                event,
                error,
                mapOf("room" to entry.source.roomId, "job" to entry.schedule.jobId) +
                    listOfNotNull(entry.source.agentId?.let { "agent" to it }),
            )
            if (!failure.isCancellation) {
                mutableState.update { it.copy(actionFailure = explained(failure)) }
            }
        } finally {
            mutableState.update { it.copy(busyKey = null) }
        }
    }

    /**
     * The owner-guard rejection gets its own text, keyed by the `room_owner_required` code;
     * other failures use the generic API error message.
     */
    private fun explained(failure: ApiError): String =
        if (failure.code == OWNER_REQUIRED) services.localizer.text(StringKeys.scenariosOwnerOnly)
        else services.localizer.message(failure)

    private companion object {
        const val MAX_QUERY = 128

        /** The owner-guard rejection's stable error code. */
        const val OWNER_REQUIRED: String = "room_owner_required"
    }
}

/*
 * Drives one scenario's detail screen: it loads the schedule whose jobId matches the route, reads
 * that schedule's runs, and performs toggles, edits, immediate runs and deletion through the
 * services, publishing all results into one State flow. reload and readRuns handle their own
 * failures. Each mutating action passes through act, which sets busy, clears the previous failure
 * and notice, and resets busy when it ends. Edits and runs are wrapped in services.intents.submit
 * under an intent key built from room, agent and job, and the key is passed on as the request's
 * clientRequestId. Failures are logged with the shared fields map and turned into localized text.
 */
package life.lifeos.feature.scenarios.scenario

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.RunScheduleRequest
import life.lifeos.core.contracts.ScheduleCadenceCron
import life.lifeos.core.contracts.ScheduleDelivery
import life.lifeos.core.contracts.ScheduleRunView
import life.lifeos.core.contracts.ScheduleView
import life.lifeos.core.contracts.UpdateScheduleRequest
import life.lifeos.core.featurekit.message
import life.lifeos.core.navigation.ScenarioRoute
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.scenarios.ScenariosServices
import life.lifeos.feature.scenarios.rules.ClockTime
import life.lifeos.feature.scenarios.rules.DailySchedule
import life.lifeos.feature.scenarios.rules.RepeatPreset
import life.lifeos.feature.scenarios.rules.ScenarioEntry
import life.lifeos.feature.scenarios.rules.ScenarioSource
import life.lifeos.feature.scenarios.rules.ScheduleSwitch
import life.lifeos.feature.scenarios.rules.agentId
import life.lifeos.feature.scenarios.rules.source

/**
 * The presentation brain of one scenario's detail screen.
 *
 * The screen feeds every action and listens to [state]; the model does the work and holds the
 * result. A mutating action runs under the re-entrancy guard and reports a failure the user can
 * read.
 */
class ScenarioModel(route: ScenarioRoute, private val services: ScenariosServices) {

    /**
     * Names the editor the screen has open; the editing field is null when none is open, and a
     * successful update sets it back to null.
     */
    enum class Edit { Prompt, Repeat, Time, Delivery }

    /**
     * Loading is the starting phase. Missing means the listed schedules held no matching jobId.
     * Failed is set only by a reload failure that happens while the phase is not Ready.
     */
    sealed interface Phase {
        data object Loading : Phase

        data object Ready : Phase

        data object Missing : Phase

        data class Failed(val error: ApiError) : Phase
    }

    /**
     * runsFailure is kept apart from failure so that a failed runs read leaves the schedule and
     * any action error untouched. busy is owned by act.
     */
    data class State(
        val phase: Phase = Phase.Loading,
        val schedule: ScheduleView? = null,
        val runs: List<ScheduleRunView> = emptyList(),
        val runsFailure: String? = null,
        val busy: Boolean = false,
        val failure: String? = null,
        val notice: String? = null,
        val editing: Edit? = null,
        val confirmingDelete: Boolean = false,
    )

    val source: ScenarioSource = route.source()
    private val jobId: String = route.jobId

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * Log context passed with every failure and with the run-accepted log; the agent key is
     * present only when the source has an agent id.
     */
    private val fields =
        buildMap {
            put("room", source.roomId)
            put("job", jobId)
            source.agentId?.let { put("agent", it) }
        }

    fun edit(edit: Edit?) {
        mutableState.update { it.copy(editing = edit) }
    }

    fun confirmDelete(confirming: Boolean) {
        // Opening or closing the delete confirmation also clears any earlier action failure.
        mutableState.update { it.copy(failure = null, confirmingDelete = confirming) }
    }

    /**
     * Read the scenario and the runs behind it. A failure after the scenario showed keeps it on
     * screen and says so.
     */
    suspend fun reload() {
        try {
            val listed = services.api.schedules(source)
            // If several listed schedules share the jobId, only the first is used.
            val schedule = listed.firstOrNull { it.jobId == jobId }
            if (schedule == null) {
                // The schedule is cleared so that a scenario deleted elsewhere stops showing.
                mutableState.update { it.copy(phase = Phase.Missing, schedule = null) }
                return
            }
            mutableState.update { it.copy(phase = Phase.Ready, schedule = schedule, failure = null) }
            // readRuns catches its own errors, so a failed runs read never reaches the catch below
            // and never changes the phase.
            readRuns()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            val failure = services.failed("scenario_load_failed", error, fields)
            // When services.failed reports a cancellation, the state is left exactly as it was.
            if (failure.isCancellation) return
            mutableState.update {
                // A schedule already on screen stays there with an error line; from Loading or
                // Missing the phase becomes Failed instead.
                if (it.phase == Phase.Ready) {
                    it.copy(failure = services.localizer.message(failure))
                } else {
                    it.copy(phase = Phase.Failed(failure))
                }
            }
        }
    }

    suspend fun toggle() {
        val current = state.value.schedule ?: return
        // The switch offered for the current schedule decides both the API call and the failure
        // event name, which is scenario_ followed by its rawValue and then _failed.
        val switch = ScheduleSwitch.offered(current)
        act(event = "scenario_${switch.rawValue}_failed") {
            val updated = services.api.apply(switch, current.entry())
            mutableState.update { it.copy(schedule = updated) }
        }
    }

    suspend fun savePrompt(prompt: String) {
        // The trimmed text goes into both the intent key and the request, so inputs that differ
        // only in surrounding spaces produce the same key.
        val value = prompt.trim()
        update("prompt", value) { UpdateScheduleRequest(prompt = value, clientRequestId = it) }
    }

    suspend fun saveDelivery(delivery: ScheduleDelivery) {
        update("deliver", delivery.raw) { UpdateScheduleRequest(deliver = delivery, clientRequestId = it) }
    }

    suspend fun saveRepeat(preset: RepeatPreset) {
        // This only works on cadences that DailySchedule recognizes; any other cadence makes the
        // call a no-op. The current time is kept and only the preset changes, while saveTime does
        // the reverse.
        val daily = DailySchedule.of(state.value.schedule?.cadence) ?: return
        saveCadence(preset, daily.time)
    }

    suspend fun saveTime(time: ClockTime) {
        val daily = DailySchedule.of(state.value.schedule?.cadence) ?: return
        saveCadence(preset = daily.preset, time = time)
    }

    /**
     * Run it now, once AI consent is given. Says the run started and refreshes the list of runs.
     */
    suspend fun runNow() {
        // When consent is refused, the method returns without setting busy or showing a failure.
        if (!services.aiConsent.ensure()) return
        act(event = "scenario_run_failed") {
            val submitted =
                services.intents.submit(
                    scope = "scenario-run",
                    intent = "${source.roomId}:${source.agentId.orEmpty()}:$jobId",
                ) { intent -> services.api.run(source, jobId, RunScheduleRequest(intent)) }
            mutableState.update {
                it.copy(notice = services.localizer.text(StringKeys.nativeScenariosDetailRunStarted))
            }
            services.logger.info("scenario_run_accepted", fields + ("status" to submitted.status.raw))
            // The runs are read inside act, so busy stays true until the list has been refreshed.
            readRuns()
        }
    }

    /** Delete it. The screen is left only once the server has taken it away. */
    suspend fun remove() {
        val current = state.value.schedule ?: return
        act(event = "scenario_delete_failed") {
            services.api.remove(current.entry())
            // Closing the confirmation and navigating back happen only after the server call
            // succeeds; on failure the confirmation stays open and the error is shown. Without a
            // navigator the screen stays where it is.
            confirmDelete(false)
            services.navigator?.back()
        }
    }

    private suspend fun saveCadence(
        preset: RepeatPreset,
        time: ClockTime,
    ) {
        // The key value ends in hour and minute without padding, so 7:05 with preset P gives
        // "P:7:5". The cron expression itself comes from preset.cron(time).
        update("cadence", "${preset.name}:${time.hour}:${time.minute}") {
            UpdateScheduleRequest(cadence = ScheduleCadenceCron(expression = preset.cron(time)), clientRequestId = it)
        }
    }

    private suspend fun update(
        field: String,
        value: String,
        request: (String) -> UpdateScheduleRequest,
    ) {
        act(event = "scenario_update_failed") {
            val updated =
                services.intents.submit(
                    scope = "scenario-update",
                    intent = "${source.roomId}:${source.agentId.orEmpty()}:$jobId:$field:$value",
                ) { intent -> services.api.update(source, jobId, request(intent)) }
            // The editor closes only on success; after a failure it stays open with the error
            // shown.
            mutableState.update { it.copy(schedule = updated, editing = null) }
        }
    }

    /** A failed read of the runs keeps the scenario on screen. */
    private suspend fun readRuns() {
        try {
            val runs = services.api.runs(source, jobId)
            mutableState.update { it.copy(runs = runs.runs, runsFailure = null) }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            val failure = services.failed("scenario_runs_failed", error, fields)
            // An owner-required error gets its own sentence here, just as it does for actions.
            mutableState.update { it.copy(runsFailure = explained(failure)) }
        }
    }

    /** A mutating action: ignored while one is in flight; a failure is logged and shown. */
    private suspend fun act(
        event: String,
        action: suspend () -> Unit,
    ) {
        // A second action started while one is in flight returns at once and gives no feedback.
        if (state.value.busy) return
        mutableState.update { it.copy(busy = true, failure = null, notice = null) }
        try {
            action()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            val failure = services.failed(event, error, fields)
            // A failure that services.failed classes as a cancellation is logged, but no message
            // is shown.
            if (!failure.isCancellation) {
                mutableState.update { it.copy(failure = explained(failure)) }
            }
        } finally {
            // This runs on success, on failure and on a rethrown cancellation alike, so busy is
            // never left set.
            mutableState.update { it.copy(busy = false) }
        }
    }

    /**
     * Combines this schedule with the model's source, which is the form the api's apply and remove
     * calls take.
     */
    private fun ScheduleView.entry(): ScenarioEntry = ScenarioEntry(source, this)

    /** The owner-only failure gets its own sentence; any other failure the server's message. */
    private fun explained(failure: ApiError): String =
        if (failure.code == OWNER_REQUIRED) {
            services.localizer.text(StringKeys.scenariosOwnerOnly)
        } else {
            services.localizer.message(failure)
        }

    private companion object {
        /**
         * This value is compared against ApiError.code in explained.
         */
        const val OWNER_REQUIRED = "room_owner_required"
    }
}

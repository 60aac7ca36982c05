package life.lifeos.feature.roomdetails.model

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.featurekit.agents.AgentDeletionApi
import life.lifeos.core.featurekit.agents.AgentDeletionServices
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.CreateGroupAgentRoute
import life.lifeos.core.navigation.RoomDetailsSection
import life.lifeos.core.navigation.RoomDetailsSectionRoute
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.RoomTimeline
import life.lifeos.core.sync.TimelineState
import life.lifeos.feature.roomdetails.api.AgentsApi
import life.lifeos.feature.roomdetails.api.RoomMembershipApi
import life.lifeos.feature.roomdetails.api.RoomSettingsApi
import life.lifeos.feature.roomdetails.rules.IntentKeys
import life.lifeos.feature.roomdetails.rules.RoomAccess

/**
 * The room details screen's state and screen-scoped operations.
 * Holds the room's timeline, the room and agent API clients,
 * the busy gate, the failure flow, and the intent-marker keys.
 */
class RoomDetailsModel(
    val roomId: String,
    val services: RoomDetailsServices,
) {
    /** The room's messages and membership. */
    val timeline: RoomTimeline = services.timeline(roomId)

    /** Room membership operations. */
    val membershipApi: RoomMembershipApi = RoomMembershipApi(services.messenger, roomId)

    /** Room settings operations. */
    val settingsApi: RoomSettingsApi = RoomSettingsApi(services.messenger, roomId)

    /** Agent operations on the server. */
    val agentsApi: AgentsApi = AgentsApi(services.messenger.client)

    val logger: Logger = services.logger

    /** An agent's deletion through the shared deletion domain. */
    val agentDeletion: AgentDeletionServices = AgentDeletionServices(
        api = AgentDeletionApi(services.messenger.client),
        logger = logger,
        detached = services.detached,
    )

    /** Intent markers, settled after a change applied. */
    val keys: IntentKeys = IntentKeys()

    private val mutableBusy = MutableStateFlow(false)
    private val mutableFailure = MutableStateFlow<ApiError?>(null)

    /** True while an operation is in flight. */
    val busy: StateFlow<Boolean> = mutableBusy.asStateFlow()

    /** Set while an operation failed, cleared on the next run. */
    val failure: StateFlow<ApiError?> = mutableFailure.asStateFlow()

    /** The loaded access state, null while the timeline is loading. */
    val access: RoomAccess? get() = timeline.state.value?.let { access(it) }

    /** A failure to show when there is no loaded access state. */
    fun loadFailure(state: TimelineState?, phase: RoomTimeline.Phase): ApiError? =
        if (state == null) (phase as? RoomTimeline.Phase.Failed)?.error else null

    /** Loads the timeline when it has no state yet. */
    suspend fun load() {
        // Only the first load refreshes. Once state exists this does nothing, and later refreshes
        // come from [perform].
        if (timeline.state.value == null) timeline.refresh()
    }

    /** Clears a reported failure. */
    fun dismissFailure() {
        mutableFailure.value = null
    }

    /** Opens a room-details page. */
    fun open(section: RoomDetailsSection, presentation: RoutePresentation = RoutePresentation.Push) =
        services.open(RoomDetailsSectionRoute(roomId, section), presentation)

    /** Opens the shared group-agent editor. */
    fun createAgent() = services.open(CreateGroupAgentRoute)

    /** Opens a topic's conversation. */
    fun openTopic(rootId: String) =
        services.open(ConversationRoute(roomId, threadRootId = rootId))

    /**
     * Runs one server change under the busy gate.
     *
     * [intent] names the marker the change writes, settled once it
     * applied.
     */
    suspend fun perform(event: String, intent: String? = null, work: suspend () -> Unit): Boolean {
        // A call made while another is in flight returns false without running its work; nothing
        // is queued.
        if (mutableBusy.value) return false
        mutableBusy.value = true
        // Clears the previous run's error first, so a stale failure is not shown during a retry.
        mutableFailure.value = null
        return try {
            work()
            // The marker is settled only after the work returns and before the refresh, so a
            // failed change leaves its intent unsettled.
            intent?.let { keys.settle(it) }
            // Refresh runs only after the work succeeded. If the refresh itself throws, the run is
            // reported and returns false even though the change was already applied.
            timeline.refresh()
            true
        } catch (cause: CancellationException) {
            // Cancellation is rethrown rather than reported, so a cancelled caller stops instead
            // of showing a failure.
            throw cause
        } catch (cause: Exception) {
            report(event, cause)
            false
        } finally {
            // Runs on every exit, including a rethrown cancellation, so the gate never stays
            // closed.
            mutableBusy.value = false
        }
    }

    /**
     * Reports a failure raised outside a gated operation.
     */
    fun report(event: String, error: Throwable) {
        // A cancellation leaves any current failure in place instead of clearing it.
        failureOf(event, error)?.let { mutableFailure.value = it }
    }

    /**
     * Runs a read-only load, reporting any failure through [onFailure].
     */
    suspend fun <Value> read(
        event: String,
        onFailure: (ApiError) -> Unit,
        work: suspend () -> Value,
    ): Value? = try {
        work()
    } catch (cause: CancellationException) {
        throw cause
    } catch (cause: Exception) {
        // For a cancellation, [onFailure] is not called, but the result is still null.
        failureOf(event, cause)?.let(onFailure)
        null
    }

    /** Wraps [error] as a failure and logs it; null for a cancellation. */
    fun failureOf(event: String, error: Throwable): ApiError? {
        val failure = ApiError.wrap(error)
        // An error that wraps to a cancellation is neither logged nor returned.
        if (failure.isCancellation) return null
        // Only the room id and the failure's log reason are logged.
        logger.warning(event, mapOf("room" to roomId, "reason" to failure.logReason))
        return failure
    }

    /** Leaves the room through the shared shell. */
    suspend fun leaveRoom() = services.leaveRoom()

    /**
     * Restarts the room's agent through [AgentRestart]; [intent] keys the request, so a retry after
     * a failure resends the same one. An unavailable command or a refusal comes back as a failure.
     */
    suspend fun controlAgent(intent: String): Result<Unit> {
        val operation = "$intent:$roomId"
        return when (val outcome = AgentRestart(services.messenger.client, roomId).run(keys.key(operation))) {
            RestartOutcome.Done -> Result.success(Unit).also { keys.settle(operation) }
            is RestartOutcome.Refused -> Result.failure(outcome.failure)
            RestartOutcome.Unavailable -> Result.failure(IllegalStateException(AgentRestart.COMMAND))
        }
    }

    companion object {
        // Kept outside the instance so any timeline state maps to access, as the [access] getter
        // does.
        fun access(state: TimelineState): RoomAccess = RoomAccess(
            room = state.room,
            members = state.members,
            viewerPersonId = state.viewerPersonId,
        )
    }
}

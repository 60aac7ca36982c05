package life.lifeos.feature.roomlist.create

import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.network.ApiError
import life.lifeos.feature.roomlist.RoomListContext
import life.lifeos.feature.roomlist.rules.CreationIntent
import life.lifeos.feature.roomlist.rules.IntentId

/**
 * Create flow session: busy/error plus idempotency ids.
 */
class RoomCreation(
    private val context: RoomListContext,
) {
    data class State(
        val busy: Boolean = false,
        val error: ApiError? = null,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    // ── Session: stable create ids ────────────────────────────────────────────

    // Request id per create intent; settled once the create succeeds.
    private val ids = IntentId<CreationIntent>()

    // ── Create chat / group ───────────────────────────────────────────────────

    /**
     * Create a room/DM from a [CreationIntent]. Returns the snapshot on success, or
     * `null` when a create is already running or on failure (`error` populated).
     */
    suspend fun create(intent: CreationIntent): MainRoomSnapshot? {
        /**
         * A call while busy returns null and leaves state alone, so repeated taps send only one
         * request.
         */
        if (_state.value.busy) return null
        /**
         * The id is settled only after a successful create, so a failed attempt leaves it
         * unsettled.
         */
        val txnId = ids.of(intent)
        /**
         * Replacing the whole state clears any previous error as the new attempt starts.
         */
        _state.value = State(busy = true)
        return try {
            val snapshot = context.messenger.createRoom(intent.input(txnId))
            // The request went through; settle its id.
            ids.settle()
            // Refresh the catalog in the background.
            context.appScope.launch { context.catalog.refresh() }
            snapshot
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than reported as a failed create.
            throw e
        } catch (e: Exception) {
            val error = ApiError.wrap(e)
            _state.update { it.copy(error = error) }
            context.logger.warning("room_create_failed", mapOf("reason" to error.logReason))
            null
        } finally {
            // Runs on success, failure and cancellation, so busy never stays set after the call
            // ends.
            _state.update { it.copy(busy = false) }
        }
    }

    fun clearError() {
        _state.update { it.copy(error = null) }
    }
}

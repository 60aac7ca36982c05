package life.lifeos.feature.roomdetails.join

import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.contracts.GroupInviteLinkPreview
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger

/**
 * View model for the group invite join screen.
 *
 * Resolves the invite token first; when the resolved link already carries a room, the
 * person lands in it via the pluggable [openRoom] seam. Otherwise the invite preview is
 * shown and the join is confirmed explicitly. A revoked, expired or exhausted link
 * converges on one neutral terminal state ([Phase.Unavailable]) that never says which
 * went wrong.
 */
class GroupJoinModel(
    private val token: String,
    private val api: GroupJoinApi,
    private val logger: Logger,
    private val clientRequestId: String = UUID.randomUUID().toString(),
    /** Opens the room detail for the given room id. */
    private val openRoom: (roomId: String) -> Unit,
) {
    sealed interface Phase {
        data object Loading : Phase
        data class Ready(
            val preview: GroupInviteLinkPreview,
            val joining: Boolean = false,
            val failure: ApiError? = null,
        ) : Phase
        data object Unavailable : Phase
        data class Problem(val failure: ApiError) : Phase
    }

    private val mutableState = MutableStateFlow<Phase>(Phase.Loading)
    val state: StateFlow<Phase> = mutableState.asStateFlow()

    suspend fun load() {
        mutableState.value = Phase.Loading
        val resolved = call(event = "group_invite_link_resolve_refused") { api.resolve(token) } ?: return
        // Resolved link already points at a room → straight into the room, no confirm step.
        resolved.roomId?.let { roomId ->
            openRoom(roomId)
            // The state is left at Loading; no preview is fetched.
            return
        }
        val preview = call(event = "group_invite_link_preview_refused") { api.preview(token) } ?: return
        mutableState.value = Phase.Ready(preview)
    }

    /** Primary confirmation "Join". The same [clientRequestId] is sent on every
     * attempt from this instance. */
    suspend fun join() {
        val current = state.value as? Phase.Ready ?: return
        // A second tap while a join is in flight is ignored.
        if (current.joining) return
        mutableState.value = current.copy(joining = true)
        try {
            val accepted = api.accept(token, clientRequestId)
            logger.info("group_invite_link_joined")
            // On success the state stays Ready with joining true, so later join calls return
            // early.
            openRoom(accepted.roomId)
        } catch (expected: CancellationException) {
            throw expected
        } catch (failure: Throwable) {
            val apiError = ApiError.wrap(failure)
            logger.warning("group_invite_link_join_refused", mapOf("code" to apiError.logReason))
            mutableState.value =
                if (isGone(apiError)) {
                    Phase.Unavailable
                } else {
                    // Keeps the preview on screen and clears joining so the person can retry.
                    current.copy(joining = false, failure = apiError)
                }
        }
    }

    /**
     * Returns null only after setting the failure state, so callers just stop. Revoked, expired or
     * exhausted links become Unavailable; any other failure becomes Problem.
     */
    private suspend fun <T> call(event: String, work: suspend () -> T): T? =
        try {
            work()
        } catch (expected: CancellationException) {
            throw expected
        } catch (failure: Throwable) {
            val apiError = ApiError.wrap(failure)
            logger.warning(event, mapOf("code" to apiError.logReason))
            mutableState.value = if (isGone(apiError)) Phase.Unavailable else Phase.Problem(apiError)
            null
        }

    private fun isGone(failure: ApiError): Boolean = failure.code in GONE

    private companion object {
        /**
         * Compared by exact equality with ApiError.code; any other code counts as a retryable
         * problem.
         */
        val GONE = setOf("invite_link_revoked", "invite_link_expired", "invite_link_exhausted")
    }
}

/*
 * Keeps the list of pending group invitations in a state flow and lets the user accept or decline
 * them. start loads the list once, then attaches a hub watch on "group-invitations" that reloads
 * it on each signal, and close detaches that watch. decide sends one decision at a time, drops the
 * invitation locally, and on accept refreshes the room catalog and opens the room before reloading
 * the list. Load and decision failures go to the state's error field and a warning log instead of
 * being thrown, while cancellation is rethrown.
 */
package life.lifeos.feature.roomlist.list

import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.DecideGroupInvitation
import life.lifeos.core.contracts.DecideGroupInvitationDecision
import life.lifeos.core.contracts.GroupInvitation
import life.lifeos.core.featurekit.sources.InvitationsRequest
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.feature.roomlist.RoomListContext
import life.lifeos.feature.roomlist.api.RoomListApi
import life.lifeos.feature.roomlist.rules.KeyedRequestIds

class InvitationInbox(private val context: RoomListContext) {
    /**
     * busy holds the id of the invitation whose decision is in flight, or null; error stays set
     * until a later successful refresh clears it.
     */
    data class State(
        val invitations: List<GroupInvitation> = emptyList(),
        val busy: String? = null,
        val error: ApiError? = null,
    )

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * Conflated, so several show calls before a collector reads leave one pending signal, and
     * trySend never suspends.
     */
    private val shows = Channel<Unit>(Channel.CONFLATED)
    val showRequests: Flow<Unit> = shows.receiveAsFlow()

    private val api = RoomListApi(context.api)
    private val attempts = KeyedRequestIds()
    private val watch =
        HubWatch(
            HubWatchParts(context.hub, context.sleeper, context.logger, context.appScope),
        )

    suspend fun start() {
        refresh()
        /**
         * The direct refresh gives the first state before any hub signal; the watch hands this
         * inbox back to the callback as inbox.
         */
        watch.attach("group-invitations", this) { inbox -> inbox.refresh() }
    }

    suspend fun refresh() {
        try {
            val invitations = api.groupInvitations().invitations
            mutableState.update { it.copy(invitations = invitations, error = null) }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            fail(error, "group_invitations_failed")
        }
    }

    suspend fun decide(
        invitation: GroupInvitation,
        decision: DecideGroupInvitationDecision,
    ) {
        // A second decide while busy is set returns without sending anything.
        if (mutableState.value.busy != null) return
        // Id "7" with raw value "r" gives "7:r"; forget runs only after the call succeeds, so a
        // failed try keeps the key and a retry passes it to of again.
        val key = "${invitation.id}:${decision.raw}"
        mutableState.update { it.copy(busy = invitation.id) }
        try {
            api.decide(invitation.id, DecideGroupInvitation(attempts.of(key), decision))
            attempts.forget(key)
            mutableState.update {
                it.copy(invitations = it.invitations.filter { pending -> pending.id != invitation.id })
            }
            if (decision == DecideGroupInvitationDecision.Accept) {
                // The catalog is refreshed before navigation to the accepted room.
                context.catalog.refresh()
                context.navigator?.open(ConversationRoute(invitation.room.id), RoutePresentation.Primary)
            }
            refresh()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            fail(error, "group_invitation_decision_failed")
        } finally {
            // Runs on success, failure and cancellation, so busy never stays set.
            mutableState.update { it.copy(busy = null) }
        }
    }

    suspend fun show(request: InvitationsRequest) {
        refresh()
        val target = request.invitationId
        // Null when no id was asked for, otherwise whether that id is still pending after the
        // refresh; logged as unnamed, pending or gone.
        val known = target?.let { id -> mutableState.value.invitations.any { it.id == id } }
        context.logger.info(
            "group_invitations_shown",
            mapOf("invitation" to (known?.let { present -> if (present) "pending" else "gone" } ?: "unnamed")),
        )
        shows.trySend(Unit)
    }

    fun close() {
        watch.detach()
    }

    private fun fail(error: Exception, event: String) {
        // Only the wrapped error's logReason goes to the log.
        val wrapped = ApiError.wrap(error)
        mutableState.update { it.copy(error = wrapped) }
        context.logger.warning(event, mapOf("reason" to wrapped.logReason))
    }
}

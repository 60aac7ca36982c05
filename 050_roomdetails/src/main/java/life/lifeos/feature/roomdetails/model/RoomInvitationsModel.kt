package life.lifeos.feature.roomdetails.model

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.CreateGroupInvitation
import life.lifeos.core.contracts.GroupInvitation
import life.lifeos.core.contracts.PersonSummary
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.SyncTopic
import life.lifeos.feature.roomdetails.rules.InvitationBoard

/**
 * The room's outstanding invitations, and the sending of new ones.
 */
class RoomInvitationsModel(val details: RoomDetailsModel) {

    private val live = LiveRefresh(details.services.sync)

    data class State(
        val board: InvitationBoard = InvitationBoard(),
        val loaded: Boolean = false,
        /** The read behind the invitations failed — refusing, not an empty board. */
        val failure: ApiError? = null,
        /**
         * People whose invitations were refused for a permanent reason,
         * keyed by account id.
         */
        val permanentRefusals: Map<String, ApiError> = emptyMap(),
        /** Some invitation is going out; further batches are skipped until it lands. */
        val inviting: Boolean = false,
    )

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * Only roster managers depend on the board; for them it is ready once the
     * read has both completed and succeeded.
     */
    fun ready(managesRoster: Boolean): Boolean =
        !managesRoster || state.value.let { it.loaded && it.failure == null }

    suspend fun follow() {
        // Without roster access, or with none loaded, the board is never followed.
        if (details.access?.managesRoster != true) return

        live.follow("room-invitations:${details.roomId}", setOf(SyncTopic.Messenger)) { reload() }
    }

    suspend fun reload() {
        // A failed read records only the failure and returns, so the previous board and loaded
        // flag remain.
        val fetched = details.read(
            "room_invitations_failed",
            { error -> mutableState.update { it.copy(failure = error) } },
        ) { details.membershipApi.invitations() } ?: return

        // Success clears any earlier failure, making ready() true again for managers.
        mutableState.update { it.copy(board = InvitationBoard(fetched.invitations), loaded = true, failure = null) }
    }

    suspend fun revoke(invitation: GroupInvitation) {
        var revoked: GroupInvitation? = null
        details.perform("room_invitation_revoke_failed") {
            revoked = details.membershipApi.revokeInvitation(invitation.id)
        }
        // Stays null when the revoke block did not finish, leaving the board untouched.
        revoked?.let { merged -> mutableState.update { it.copy(board = it.board.merge(merged)) } }
    }

    /**
     * Send invitations for [people], one at a time, collecting the refusals.
     */
    suspend fun invite(people: List<PersonSummary>): InviteOutcome {
        val access = details.access ?: return InviteOutcome.Skipped
        // One batch at a time.
        if (mutableState.value.inviting) return InviteOutcome.Skipped

        mutableState.update { it.copy(inviting = true) }
        return try {
            // People are sent to in order, one at a time. Each failure yields one refusal and does
            // not stop the rest. An empty list gives Delivered with no refusals.
            val refusals = people.mapNotNull { person ->
                deliver(person, byInvitation = access.invitesByInvitation)
            }
            // Refreshed once per batch, even when every person was refused.
            details.timeline.refresh()
            InviteOutcome.Delivered(refusals)
        } finally {
            // Cleared in finally so a throw or cancellation cannot leave every later batch
            // skipped.
            mutableState.update { it.copy(inviting = false) }
        }
    }

    private suspend fun deliver(person: PersonSummary, byInvitation: Boolean): InviteRefusal? {
        val key = "invite:${person.id}"
        return try {
            if (byInvitation) {
                val sent = details.membershipApi.invite(CreateGroupInvitation(details.keys.key(key), person.id))
                mutableState.update { it.copy(board = it.board.merge(sent)) }
                // Reached only after the invite returned and was merged; a throw skips it and
                // leaves the key unsettled.
                details.keys.settle(key)
            } else {
                details.membershipApi.addMember(person.id)
            }
            null
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (cause: Exception) {
            val error = ApiError.wrap(cause)
            // Permanent refusals are remembered per person.
            if (error.code in InvitationBoard.permanentRefusals) {
                mutableState.update { it.copy(permanentRefusals = it.permanentRefusals + (person.id to error)) }
            }
            // Log the reason only, not the error itself.
            details.logger.warning("room_invite_refused", mapOf("room" to details.roomId, "reason" to error.logReason))
            InviteRefusal(person.id, person.displayName, error)
        }
    }
}

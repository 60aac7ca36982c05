/*
 * Runs the member actions for one room, relying on the shared RoomDetailsModel for access rules,
 * request keys and failure handling, and on RoomInvitationsModel for queue calls. Rank changes and
 * removals return without effect when access is not loaded or refuses the member. Revoke and
 * invite-again share one busy slot in a StateFlow, so at most one invitation action runs at a
 * time, and each invite-again result is recorded per invitation.
 */
package life.lifeos.feature.roomdetails.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.ChangeGroupMemberRole
import life.lifeos.core.contracts.GroupInvitation
import life.lifeos.core.contracts.PersonSummary
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.network.ApiError

/**
 * Members tab of one room's detail screen: change a member's rank,
 * remove a member, and run the pending-invitation queue. Mutations run
 * through [RoomDetailsModel.perform].
 */
class RoomMembersModel internal constructor(
    val details: RoomDetailsModel,
) {
    data class State(
        /** The invitation a revoke/invite-again is currently against. */
        val busyInvitationId: String? = null,
        /** Per-invitation "again" refusal, keyed by the invitation's id. */
        val againRefusals: Map<String, ApiError> = emptyMap(),
    )

    /** The invitation queue. */
    val invitations: RoomInvitationsModel = RoomInvitationsModel(details)

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    suspend fun changeRole(member: RoomMember) {
        /**
         * Without loaded access rules, nothing is sent.
         */
        val access = details.access ?: return
        if (!access.canChangeRole(member)) return
        val next = access.nextRole(member)
        /**
         * The operation combines member id and target role, so each member and target role gets
         * its own key from details.keys; the same string is also handed to perform.
         */
        val operation = "role:${member.id}:${next.raw}"
        val request = ChangeGroupMemberRole(
            clientRequestId = details.keys.key(operation),
            personId = member.id,
            role = next,
        )
        details.perform("room_member_role_failed", operation) {
            details.membershipApi.changeRole(request)
        }
    }

    suspend fun remove(member: RoomMember) {
        val access = details.access ?: return
        if (!access.canRemove(member)) return
        // Unlike the role change, removal passes only the error code to perform.
        details.perform("room_member_remove_failed") {
            details.membershipApi.removeMember(member.id)
        }
    }

    suspend fun revoke(invitation: GroupInvitation) = withInvitation(invitation) {
        invitations.revoke(invitation)
    }

    suspend fun inviteAgain(invitation: GroupInvitation) = withInvitation(invitation) {
        val person = PersonSummary(
            displayName = invitation.invitee.displayName,
            id = invitation.invitee.id,
        )
        // Only a Delivered outcome touches the refusal map; any other outcome returns and leaves
        // earlier refusals in place.
        val delivered = invitations.invite(listOf(person)) as? InviteOutcome.Delivered
            ?: return@withInvitation
        // Just one person is invited, so only the first refusal matters.
        val refusal = delivered.refusals.firstOrNull()
        mutableState.update {
            it.copy(
                againRefusals = if (refusal == null) {
                    // Success clears any stale refusal for this row.
                    it.againRefusals - invitation.id
                } else {
                    it.againRefusals + (invitation.id to refusal.error)
                },
            )
        }
    }

    /** Runs [work] with [invitation] marked busy; ignored while another invitation is busy. */
    private suspend fun withInvitation(
        invitation: GroupInvitation,
        work: suspend () -> Unit,
    ) {
        // A call arriving while another invitation is busy is dropped, not queued.
        if (state.value.busyInvitationId != null) return
        mutableState.update { it.copy(busyInvitationId = invitation.id) }
        try {
            work()
        } finally {
            // Clearing in finally frees the slot even when work throws or is cancelled, so later
            // actions are not blocked.
            mutableState.update { it.copy(busyInvitationId = null) }
        }
    }
}

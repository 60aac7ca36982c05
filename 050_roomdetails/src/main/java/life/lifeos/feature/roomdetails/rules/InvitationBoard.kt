package life.lifeos.feature.roomdetails.rules

import life.lifeos.core.contracts.GroupInvitation
import life.lifeos.core.contracts.GroupInvitationStatus

/** Group invitations, with newer entries merged over older ones by id. */
data class InvitationBoard(val invitations: List<GroupInvitation> = emptyList()) {
    /** Invitations still awaiting an answer. */
    val pending: List<GroupInvitation> get() = invitations.filter { it.status == GroupInvitationStatus.Pending }

    /** Closed invitations, taken from the latest generation per invitee. */
    val closed: List<GroupInvitation>
        get() = latestPerInvitee().filter { isClosed(it.status) }

    /** Ids of invitees with a pending invitation. */
    val waitingInviteeIds: Set<String> get() = pending.map { it.invitee.id }.toHashSet()
    /**
     * Pending counts every pending entry, while closed counts at most one per invitee.
     */
    val isEmpty: Boolean get() = pending.isEmpty() && closed.isEmpty()
    val count: Int get() = pending.size + closed.size

    /**
     * The new entry goes first and replaces any entry with the same id, so the list stays
     * newest-first.
     */
    fun merge(invitation: GroupInvitation): InvitationBoard =
        copy(listOf(invitation) + invitations.filterNot { it.id == invitation.id })

    private fun latestPerInvitee(): List<GroupInvitation> =
        buildMap<String, GroupInvitation> {
            invitations.forEach { candidate ->
                val current = get(candidate.invitee.id)
                // A missing or non-numeric generation counts as 0. On a tie the earlier entry (the
                // newer merge) is kept.
                if (current == null || candidate.generation.toLongOrNull().orZero() > current.generation.toLongOrNull().orZero()) {
                    put(candidate.invitee.id, candidate)
                }
            }
        }.values.toList()

    companion object {
        /** Refusal codes treated as permanent. */
        val permanentRefusals = setOf("invites_declined", "person_left_room", "unknown_person", "already_member", "membership_locked")
        fun isClosed(status: GroupInvitationStatus): Boolean =
            status == GroupInvitationStatus.Declined || status == GroupInvitationStatus.Expired || status == GroupInvitationStatus.Revoked
    }

    private fun Long?.orZero(): Long = this ?: 0
}

package life.lifeos.feature.organizations.rules

import life.lifeos.core.contracts.OrganizationRole

/**
 * An editable copy of an organization member's position and role.
 *
 * @property position the position as edited; a blank position normalizes to `null`
 * @property role the role as edited before sending a mutation
 */
data class MemberDraft(val position: String, val role: OrganizationRole) {

    val normalizedPosition: String?
        get() = position.trim().takeIf { it.isNotEmpty() }

    /**
     * This only cuts the input at POSITION_LIMIT characters. Trimming happens later, in
     * normalizedPosition.
     */
    fun withPosition(raw: String): MemberDraft = copy(position = raw.take(POSITION_LIMIT))

    /** Whether this draft differs from the member's current role or position. */
    fun changes(member: OrganizationMember): Boolean =
        role != member.role || normalizedPosition != member.position

    companion object {
        const val POSITION_LIMIT = 100

        /**
         * A missing position becomes an empty string, which normalizes back to null. So an
         * untouched draft of a member with no position reports no change.
         */
        fun of(member: OrganizationMember): MemberDraft =
            MemberDraft(position = member.position.orEmpty(), role = member.role)
    }
}

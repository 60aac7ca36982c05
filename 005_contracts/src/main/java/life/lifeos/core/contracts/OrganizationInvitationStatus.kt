/*
 * Models invitation status as an open set. Four fixed objects each carry a wire string, and any
 * other string becomes Unknown holding that string, so reading a status from a string never fails
 * and raw always gives the string back.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = OrganizationInvitationStatusSerializer::class)
public sealed interface OrganizationInvitationStatus {
    public val raw: String

    public data object Pending : OrganizationInvitationStatus {
        override val raw: String = "pending"
    }

    public data object Accepted : OrganizationInvitationStatus {
        override val raw: String = "accepted"
    }

    public data object Revoked : OrganizationInvitationStatus {
        override val raw: String = "revoked"
    }

    public data object Expired : OrganizationInvitationStatus {
        override val raw: String = "expired"
    }

    // Fallback for values not listed in [known]; keeps the original raw string.
    public data class Unknown(override val raw: String) : OrganizationInvitationStatus

    public companion object {
        /**
         * The of function recognises only the statuses listed here, so any new status object must
         * be added to this list as well.
         */
        public val known: List<OrganizationInvitationStatus> =
            listOf(Pending, Accepted, Revoked, Expired)

        /**
         * Exact, case-sensitive match against known, so "Pending" yields Unknown("Pending") rather
         * than Pending.
         */
        public fun of(raw: String): OrganizationInvitationStatus =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}

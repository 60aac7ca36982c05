/*
 * Models invitation status as an open set of strings: five data objects each carry a fixed raw
 * value, and any other string becomes Unknown holding that text, so reading a new value does not
 * fail. Serialization goes through GroupInvitationStatusSerializer, which relies on raw and of.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = GroupInvitationStatusSerializer::class)
public sealed interface GroupInvitationStatus {
    public val raw: String

    public data object Pending: GroupInvitationStatus { override val raw: String = "pending" }
    public data object Accepted: GroupInvitationStatus { override val raw: String = "accepted" }
    public data object Declined: GroupInvitationStatus { override val raw: String = "declined" }
    public data object Expired: GroupInvitationStatus { override val raw: String = "expired" }
    public data object Revoked: GroupInvitationStatus { override val raw: String = "revoked" }
    /**
     * As a data class, two Unknown values with equal raw strings compare equal.
     */
    public data class Unknown(override val raw: String): GroupInvitationStatus

    public companion object {
        /**
         * The of function searches this list, and matching is exact and case-sensitive:
         * of("accepted") gives Accepted, while of("ACCEPTED") gives Unknown("ACCEPTED").
         */
        public val known: List<GroupInvitationStatus> = listOf(Pending, Accepted, Declined, Expired, Revoked)

        // Unrecognised values are kept as Unknown instead of failing.
        public fun of(raw: String): GroupInvitationStatus = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

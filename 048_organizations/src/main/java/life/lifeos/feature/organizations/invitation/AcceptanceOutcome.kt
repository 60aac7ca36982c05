package life.lifeos.feature.organizations.invitation

import life.lifeos.core.network.ApiError

/** What one invitation acceptance resolved to. */
sealed interface AcceptanceOutcome {

    /** The member now belongs to [organizationName]. */
    data class Accepted(val organizationName: String) : AcceptanceOutcome

    /** The acceptance could not be completed — the API refused it. */
    data class Refused(val failure: ApiError) : AcceptanceOutcome
    /** Whether this acceptance completed. */
    val isAccepted: Boolean get() = this is Accepted
}

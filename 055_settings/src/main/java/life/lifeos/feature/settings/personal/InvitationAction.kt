package life.lifeos.feature.settings.personal

import life.lifeos.core.contracts.InvitationState
import life.lifeos.core.strings.StringKeys

/** The actions an invitation row can offer. */
enum class InvitationAction(val rawValue: String) {
    Resend("resend"),
    Revoke("revoke");

    /** The key of the action's title. */
    val titleKey get() = if (this == Resend) StringKeys.settingsInvitationsResend else StringKeys.settingsInvitationsRevoke

    /** The key of the confirmation shown once the action is done. */
    val confirmation get() = if (this == Resend) StringKeys.settingsInvitationsResent else StringKeys.settingsInvitationsRevoked

    companion object {
        /** The actions offered for an invitation in the given state — a pending or
         *  expired invitation can be resent or revoked; every other state offers none. */
        fun available(state: InvitationState): List<InvitationAction> = when (state) {
            // Listing every state with no else keeps this when exhaustive, so a newly added state
            // stops compiling here until it is given its actions rather than silently offering
            // none.
            InvitationState.Pending, InvitationState.Expired -> listOf(Resend, Revoke)
            InvitationState.Accepted, InvitationState.Revoked, is InvitationState.Unknown -> emptyList()
        }
    }
}

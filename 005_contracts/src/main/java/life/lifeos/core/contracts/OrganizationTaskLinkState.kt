/*
 * Models a link state as one of three fixed objects or an Unknown wrapper, each carrying its wire
 * string in raw, and the companion's of turns a string back into a state.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Open set of link states. Unknown values stay preserved. */
@Serializable(with = OrganizationTaskLinkStateSerializer::class)
public sealed interface OrganizationTaskLinkState {
    public val raw: String
    public data object Linked : OrganizationTaskLinkState { override val raw: String = "linked" }
    public data object LinkRequired : OrganizationTaskLinkState { override val raw: String = "link_required" }
    public data object ReauthRequired : OrganizationTaskLinkState { override val raw: String = "reauth_required" }
    public data class Unknown(override val raw: String) : OrganizationTaskLinkState

    public companion object {
        public val known: List<OrganizationTaskLinkState> = listOf(Linked, LinkRequired, ReauthRequired)
        /**
         * Scans known in order and returns the first entry whose raw matches, so "linked" gives
         * Linked, while an unmatched string such as "other" becomes Unknown("other") and keeps its
         * text for writing back.
         */
        public fun of(raw: String): OrganizationTaskLinkState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

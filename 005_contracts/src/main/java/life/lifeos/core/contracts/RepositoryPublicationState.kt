/*
 * Maps a publication state to one of eight fixed objects or an Unknown wrapper, so any raw string
 * gets a value instead of failing to decode.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryPublicationStateSerializer::class)
sealed interface RepositoryPublicationState {
    val raw: String
    data object Pending : RepositoryPublicationState { override val raw = "pending" }
    data object Active : RepositoryPublicationState { override val raw = "active" }
    data object Degraded : RepositoryPublicationState { override val raw = "degraded" }
    data object ReauthRequired : RepositoryPublicationState { override val raw = "reauth_required" }
    data object Suspended : RepositoryPublicationState { override val raw = "suspended" }
    data object Releasing : RepositoryPublicationState { override val raw = "releasing" }
    data object Removed : RepositoryPublicationState { override val raw = "removed" }
    data object TransferPending : RepositoryPublicationState { override val raw = "transfer_pending" }
    /**
     * Keeps an unrecognised raw string unchanged, so the value is not lost.
     */
    data class Unknown(override val raw: String) : RepositoryPublicationState

    companion object {
        /**
         * Unknown is not in this list, so of() can never return it through a match.
         */
        val known = listOf(Pending, Active, Degraded, ReauthRequired, Suspended, Releasing, Removed, TransferPending)
        /**
         * Matching is exact and case-sensitive: "active" gives Active, while "ACTIVE" gives
         * Unknown("ACTIVE").
         */
        fun of(raw: String): RepositoryPublicationState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

/*
 * Mirrors the provider state for signers, with NotApplicable instead of Expired and NotRequested;
 * matching strings still map to separate types.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryCleanupSignerStateSerializer::class)
sealed interface RepositoryCleanupSignerState {
    val raw: String

    data object NotApplicable : RepositoryCleanupSignerState { override val raw = "not_applicable" }
    data object RevokePending : RepositoryCleanupSignerState { override val raw = "revoke_pending" }
    data object Revoked : RepositoryCleanupSignerState { override val raw = "revoked" }
    data class Unknown(override val raw: String) : RepositoryCleanupSignerState

    companion object {
        val known: List<RepositoryCleanupSignerState> = listOf(NotApplicable, RevokePending, Revoked)
        /**
         * Falls back to Unknown(raw) when no entry in known matches, so decoding never rejects a
         * string.
         */
        fun of(raw: String): RepositoryCleanupSignerState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

/*
 * Models a connection attempt's state as an open set. Five known states each carry a fixed raw
 * string, and any other string is kept as Unknown instead of being rejected, so its raw value is
 * preserved.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryConnectionAttemptStateSerializer::class)
sealed interface RepositoryConnectionAttemptState {
    val raw: String
    data object Pending : RepositoryConnectionAttemptState { override val raw = "pending" }
    data object Connected : RepositoryConnectionAttemptState { override val raw = "connected" }
    data object ReaderAuthorized : RepositoryConnectionAttemptState { override val raw = "reader_authorized" }
    data object ReauthRequired : RepositoryConnectionAttemptState { override val raw = "reauth_required" }
    data object Rejected : RepositoryConnectionAttemptState { override val raw = "rejected" }
    data class Unknown(override val raw: String) : RepositoryConnectionAttemptState
    companion object {
        val known: List<RepositoryConnectionAttemptState> = listOf(Pending, Connected, ReaderAuthorized, ReauthRequired, Rejected)
        /**
         * Searches known in order and falls back to Unknown: of("connected") returns Connected,
         * while of("expired") returns Unknown("expired"), whose raw stays "expired".
         */
        fun of(raw: String): RepositoryConnectionAttemptState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

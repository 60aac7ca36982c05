package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Connection state of a mail account.
 *
 * @property raw The wire-level discriminant string ("connected", "reauth_required", or any other string).
 */
@Serializable(with = MailAccountStateSerializer::class)
sealed interface MailAccountState {
    /** Wire discriminant string. */
    val raw: String

    /** Account is connected and usable. */
    data object Connected : MailAccountState { override val raw: String = "connected" }

    /** Account requires re-authentication. */
    data object ReauthRequired : MailAccountState { override val raw: String = "reauth_required" }

    /** Unrecognised wire value — forward-compatible. */
    data class Unknown(override val raw: String) : MailAccountState

    /** Companion registry of known values for round-trip resolution. */
    companion object {
        /**
         * Every known state must be listed here, or its wire string decodes as Unknown. Raw
         * strings must stay distinct: of() takes the first match, so a later duplicate would never
         * be returned.
         */
        val known: List<MailAccountState> = listOf(
            Connected,
            ReauthRequired,
        )

        /** Maps a raw wire string to a [MailAccountState], returning [Unknown] for unrecognised values. */
        fun of(raw: String): MailAccountState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

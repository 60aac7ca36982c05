/*
 * Represents the mail service state as two known values plus an Unknown case that keeps any other
 * string; serialization goes through MailServiceStateSerializer, built from raw and of.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable(with = MailServiceStateSerializer::class)
sealed interface MailServiceState {
    val raw: String
    data object Unavailable : MailServiceState {
        override val raw = "unavailable"
    }

    data object Available : MailServiceState {
        override val raw = "available"
    }

    data class Unknown(override val raw: String) : MailServiceState

    companion object {
        /**
         * Only entries in this list are matched by of, so a new state object missing from here
         * decodes as Unknown.
         */
        val known: List<MailServiceState> =
            listOf(
                Unavailable,
                Available,
            )

        // Falls back to Unknown so unrecognised values survive a round trip.
        fun of(raw: String): MailServiceState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open error-code vocabulary.
 *
 * [UiLiveErrorCode.Unknown] is the forward-compat hatch: an unrecognised
 * wire code decodes to "unknown" instead of throwing during decode.
 */
@Serializable(with = UiLiveErrorCodeSerializer::class)
sealed interface UiLiveErrorCode {
    /** The wire string for this code. */
    val raw: String

    /**
     * Raw values are the wire format; renaming one makes peers' old strings decode as Unknown.
     */
    data object NotConnected : UiLiveErrorCode {
        override val raw = "not_connected"
    }

    data object NotAllowed : UiLiveErrorCode {
        override val raw = "not_allowed"
    }

    data object Unavailable : UiLiveErrorCode {
        override val raw = "unavailable"
    }

    data object BadArgs : UiLiveErrorCode {
        override val raw = "bad_args"
    }

    data object NotFound : UiLiveErrorCode {
        override val raw = "not_found"
    }

    /** Unrecognised wire code. Carries the original string verbatim. */
    data class Unknown(override val raw: String) : UiLiveErrorCode

    /**
     * Add each new object to known, or of() decodes its string to Unknown, which never equals the
     * object. Raw strings must stay distinct, since firstOrNull returns the first match.
     */
    companion object {
        /** Every known code. */
        val known: List<UiLiveErrorCode> = listOf(NotConnected, NotAllowed, Unavailable, BadArgs, NotFound)

        /** Recognise a wire string. Never throws: unknown → [UiLiveErrorCode.Unknown]. */
        fun of(raw: String): UiLiveErrorCode =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}

/*
 * Models geolocation failure reasons as an open set of four fixed objects plus Unknown for any
 * other raw string. The companion's of maps strings to values, and the annotated serializer uses
 * it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ClientGeolocationFailureReasonSerializer::class)
sealed interface ClientGeolocationFailureReason {
    data object Denied : ClientGeolocationFailureReason {
        override val raw: String = "denied"
    }

    data object Unavailable : ClientGeolocationFailureReason {
        override val raw: String = "unavailable"
    }

    data object Timeout : ClientGeolocationFailureReason {
        override val raw: String = "timeout"
    }

    data object Unsupported : ClientGeolocationFailureReason {
        override val raw: String = "unsupported"
    }

    /**
     * An Unknown built with "denied" is not equal to Denied, so build values through of.
     */
    data class Unknown(override val raw: String) : ClientGeolocationFailureReason

    val raw: String

    companion object {
        val known = listOf(
            Denied,
            Unavailable,
            Timeout,
            Unsupported,
        )

        /**
         * For example, "DENIED" gives Unknown("DENIED") because matching is case-sensitive.
         */
        fun of(raw: String): ClientGeolocationFailureReason = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}

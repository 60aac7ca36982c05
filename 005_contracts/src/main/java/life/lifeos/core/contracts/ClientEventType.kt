/*
 * Models client event kinds as an open set. Seven fixed objects each carry their raw string, and
 * any other string is kept in Unknown instead of being rejected. Serialization goes through
 * ClientEventTypeSerializer, which decodes with of.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ClientEventTypeSerializer::class)
sealed interface ClientEventType {
    data object UncaughtError : ClientEventType {
        override val raw: String = "uncaught_error"
    }

    data object UnhandledRejection : ClientEventType {
        override val raw: String = "unhandled_rejection"
    }

    data object RouteChunkFailed : ClientEventType {
        override val raw: String = "route_chunk_failed"
    }

    data object ApiRequestFailed : ClientEventType {
        override val raw: String = "api_request_failed"
    }

    data object ApiTransportFailed : ClientEventType {
        override val raw: String = "api_transport_failed"
    }

    data object RealtimeDisconnected : ClientEventType {
        override val raw: String = "realtime_disconnected"
    }

    data object ClientGeolocationUnavailable : ClientEventType {
        override val raw: String = "client_geolocation_unavailable"
    }

    /**
     * Holds unmatched strings, so of never fails.
     */
    data class Unknown(override val raw: String) : ClientEventType

    val raw: String

    companion object {
        /**
         * A new object must also be listed here, or of maps its string to Unknown.
         */
        val known = listOf(
            UncaughtError,
            UnhandledRejection,
            RouteChunkFailed,
            ApiRequestFailed,
            ApiTransportFailed,
            RealtimeDisconnected,
            ClientGeolocationUnavailable,
        )

        /**
         * Linear search by exact, case-sensitive match; "timeout" gives Unknown("timeout").
         */
        fun of(raw: String): ClientEventType = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}

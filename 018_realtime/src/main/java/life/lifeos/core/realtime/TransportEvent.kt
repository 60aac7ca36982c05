package life.lifeos.core.realtime

/** Transport-neutral realtime signal. */
sealed interface TransportEvent {

    data object Connecting : TransportEvent
    data object Connected : TransportEvent

    data class Disconnected(val code: Int, val reason: String) : TransportEvent

    /** Event that is reported to the log under [logName] with [logFields]. */
    sealed interface Diagnostic : TransportEvent {
        val logName: String
        val logFields: Map<String, String>
    }

    /** A raw publication payload from a realtime channel. */
    class Publication(val channel: String, val payload: ByteArray) : TransportEvent {
        /**
         * A data class would compare the ByteArray by reference, so equality checks the channel
         * and the payload bytes element by element.
         */
        override fun equals(other: Any?): Boolean =
            other is Publication && other.channel == channel && other.payload.contentEquals(payload)
        /**
         * Uses the content hash so publications that are equal by bytes also hash alike, as equals
         * requires.
         */
        override fun hashCode(): Int = 31 * channel.hashCode() + payload.contentHashCode()
        /**
         * Shows only the payload size, so the raw bytes never appear in logs or debug output.
         */
        override fun toString(): String = "Publication(channel=$channel, bytes=${payload.size})"
    }

    /** Transport failure with its reason. */
    data class Failure(val reason: String) : Diagnostic {
        override val logName = "realtime_transport_error"
        override val logFields = mapOf("reason" to reason)
    }

    /** Buffered events were dropped. */
    data class Overflow(val dropped: Int) : Diagnostic {
        override val logName = "realtime_buffer_dropped"
        /**
         * Log fields hold strings, so the count is written in decimal, for example 3 becomes "3".
         */
        override val logFields = mapOf("dropped" to dropped.toString())
    }

    /** A recovery attempt that did not succeed. */
    data object RecoveryFailed : Diagnostic {
        override val logName = "realtime_recovery_failed"
        override val logFields = emptyMap<String, String>()

        /** Returns this only when a recovery was in progress and did not end recovered. */
        fun after(wasRecovering: Boolean?, recovered: Boolean?): RecoveryFailed? =
            takeIf { wasRecovering == true && recovered != true }
    }
}

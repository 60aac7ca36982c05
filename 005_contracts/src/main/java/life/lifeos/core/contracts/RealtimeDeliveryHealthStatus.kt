package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

// Open-enum status: wire values this build doesn't model decode to Unknown
// instead of failing, which a generated enum serializer would do.
@Serializable(with = RealtimeDeliveryHealthStatusSerializer::class)
sealed interface RealtimeDeliveryHealthStatus {
    /**
     * Written back as-is, so an Unknown value keeps its original string.
     */
    val raw: String

    data object Healthy : RealtimeDeliveryHealthStatus {
        override val raw = "healthy"
    }
    data object Delayed : RealtimeDeliveryHealthStatus {
        override val raw = "delayed"
    }

    /** A wire value this client build doesn't model — carried, not erased. */
    data class Unknown(override val raw: String) : RealtimeDeliveryHealthStatus

    companion object {
        /**
         * Any new case must be listed here, or of() returns Unknown for its raw value.
         */
        val known: List<RealtimeDeliveryHealthStatus> = listOf(Healthy, Delayed)

        fun of(raw: String): RealtimeDeliveryHealthStatus =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

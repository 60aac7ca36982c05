/*
 * Maps raw reason strings to a fixed set of singletons, and keeps any other string in a catch-all
 * instead of failing. The annotation routes serialization through
 * VoiceModeUnavailableReasonSerializer, which decodes with of and encodes with raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Reason Voice Mode is unavailable.
 * Open enum: unrecognized raw values are preserved as [Unknown].
 */
@Serializable(with = VoiceModeUnavailableReasonSerializer::class)
public sealed interface VoiceModeUnavailableReason {
    /**
     * Wire value; it must be unique across the known objects for of to round-trip.
     */
    public val raw: String

    public data object Disabled : VoiceModeUnavailableReason {
        override val raw: String = "disabled"
        override fun toString(): String = "Disabled"
    }

    public data object RoomNotSupported : VoiceModeUnavailableReason {
        override val raw: String = "room_not_supported"
        override fun toString(): String = "RoomNotSupported"
    }

    public data object QuotaExhausted : VoiceModeUnavailableReason {
        override val raw: String = "quota_exhausted"
        override fun toString(): String = "QuotaExhausted"
    }

    public data object Capacity : VoiceModeUnavailableReason {
        override val raw: String = "capacity"
        override fun toString(): String = "Capacity"
    }

    public data object TenantInactive : VoiceModeUnavailableReason {
        override val raw: String = "tenant_inactive"
        override fun toString(): String = "TenantInactive"
    }

    public data object AgentUnavailable : VoiceModeUnavailableReason {
        override val raw: String = "agent_unavailable"
        override fun toString(): String = "AgentUnavailable"
    }

    /**
     * Built directly, Unknown("capacity") is not equal to Capacity; only of maps that string to
     * the object.
     */
    public data class Unknown(override val raw: String) : VoiceModeUnavailableReason

    public companion object {
        /**
         * A new reason object must also be listed here, or of returns Unknown for its string.
         */
        public val known: List<VoiceModeUnavailableReason> = listOf(
            Disabled,
            RoomNotSupported,
            QuotaExhausted,
            Capacity,
            TenantInactive,
            AgentUnavailable,
        )

        /**
         * The match is exact and case-sensitive: of("capacity") gives Capacity, but of("Capacity")
         * gives Unknown("Capacity").
         */
        public fun of(raw: String): VoiceModeUnavailableReason =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}

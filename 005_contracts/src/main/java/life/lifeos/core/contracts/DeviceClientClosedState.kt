/*
 * Represents closed device client states as six known singletons plus Unknown, so decoding never
 * discards an unrecognised state string. The companion resolves strings through the known list.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Closed device client states; unrecognised values are kept as [Unknown].
 */
@Serializable(with = DeviceClientClosedStateSerializer::class)
sealed interface DeviceClientClosedState {
    val raw: String

    data object Pending : DeviceClientClosedState {
        override val raw: String = "pending"
    }

    data object Activating : DeviceClientClosedState {
        override val raw: String = "activating"
    }

    data object Rejected : DeviceClientClosedState {
        override val raw: String = "rejected"
    }

    data object Revoking : DeviceClientClosedState {
        override val raw: String = "revoking"
    }

    data object Revoked : DeviceClientClosedState {
        override val raw: String = "revoked"
    }

    data object Expired : DeviceClientClosedState {
        override val raw: String = "expired"
    }

    data class Unknown(override val raw: String) : DeviceClientClosedState

    companion object {
        /**
         * Lookup table for of; a new state object must also be added here, or its string decodes
         * as Unknown.
         */
        val known: List<DeviceClientClosedState> = listOf(
            Pending,
            Activating,
            Rejected,
            Revoking,
            Revoked,
            Expired,
        )

        /**
         * Case-sensitive scan in list order: "revoked" gives Revoked, while "REVOKED" gives
         * Unknown("REVOKED").
         */
        fun of(raw: String): DeviceClientClosedState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

/*
 * Models device access request actions as known singletons plus an Unknown wrapper, so any raw
 * string maps to a value and keeps its text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Open set of device access request actions; unrecognised values are kept as [Unknown]. */
@Serializable(with = DeviceAccessRequestActionSerializer::class)
public sealed interface DeviceAccessRequestAction {
    public val raw: String

    public data object Listing : DeviceAccessRequestAction {
        override val raw: String = "list"
    }

    public data object Execute : DeviceAccessRequestAction {
        override val raw: String = "execute"
    }

    public data class Unknown(override val raw: String) : DeviceAccessRequestAction

    public companion object {
        public val known: List<DeviceAccessRequestAction> = listOf(
            Listing,
            Execute,
        )

        /**
         * Exact, case-sensitive match against known in list order: "execute" yields Execute, while
         * "Execute" yields Unknown("Execute").
         */
        public fun of(raw: String): DeviceAccessRequestAction =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

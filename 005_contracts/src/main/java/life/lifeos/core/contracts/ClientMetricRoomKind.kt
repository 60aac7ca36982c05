/*
 * Open set of room kinds for client metrics: six known objects keyed by lowercase raw strings,
 * with Unknown holding any other string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ClientMetricRoomKindSerializer::class)
public sealed interface ClientMetricRoomKind {
    public val raw: String

    public data object Dm : ClientMetricRoomKind {
        override public val raw: String = "dm"
    }

    public data object Group : ClientMetricRoomKind {
        override public val raw: String = "group"
    }

    public data object Channel : ClientMetricRoomKind {
        override public val raw: String = "channel"
    }

    public data object Ai : ClientMetricRoomKind {
        override public val raw: String = "ai"
    }

    public data object Saved : ClientMetricRoomKind {
        override public val raw: String = "saved"
    }

    /**
     * Other is a known value with raw "other"; it is distinct from Unknown, which covers strings
     * outside the list.
     */
    public data object Other : ClientMetricRoomKind {
        override public val raw: String = "other"
    }

    public data class Unknown(override val raw: String) : ClientMetricRoomKind

    public companion object {
        public val known: List<ClientMetricRoomKind> = listOf(
            Dm,
            Group,
            Channel,
            Ai,
            Saved,
            Other,
        )

        /**
         * Matching is exact and case-sensitive, so "DM" returns Unknown("DM"), not Dm.
         */
        public fun of(raw: String): ClientMetricRoomKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}

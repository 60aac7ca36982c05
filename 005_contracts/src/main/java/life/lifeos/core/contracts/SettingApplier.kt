package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

// Who applies a setting change: the server, a device, or a value outside the
// known set, which is kept as is.
@Serializable(with = SettingApplierSerializer::class)
public sealed interface SettingApplier {
    public val raw: String

    public data object Server : SettingApplier {
        override val raw: String = "server"
    }

    public data object Device : SettingApplier {
        override val raw: String = "device"
    }

    // A domain value not in the declared set, preserved verbatim.
    public data class Unknown(override val raw: String) : SettingApplier

    public companion object {
        /**
         * A value left out of this list is parsed as Unknown.
         */
        public val known: List<SettingApplier> = listOf(Server, Device)

        /**
         * Exact, case-sensitive match; any other string, empty included, becomes Unknown, so raw
         * survives a round trip.
         */
        public fun of(raw: String): SettingApplier = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}

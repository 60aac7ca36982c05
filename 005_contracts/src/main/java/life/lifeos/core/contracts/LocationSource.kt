/*
 * Represents where a location came from as a closed set of sources, each tied to a raw string; the
 * companion's of lookup maps a raw string back to its source, or wraps it in Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * How a location was obtained.
 *
 * Unrecognised raw values are kept as [Unknown].
 */
@Serializable(with = LocationSourceSerializer::class)
public sealed interface LocationSource {
    public val raw: String

    public data object Device : LocationSource {
        override val raw: String = "device"
    }

    public data object Search : LocationSource {
        override val raw: String = "search"
    }

    public data object Picked : LocationSource {
        override val raw: String = "picked"
    }

    public data object Telegram : LocationSource {
        override val raw: String = "telegram"
    }

    public data class Unknown(override val raw: String) : LocationSource

    public companion object {
        /**
         * Lookup in of only scans this list, so a new source object left out here would come back
         * as Unknown.
         */
        public val known: List<LocationSource> = listOf(
            Device,
            Picked,
            Search,
            Telegram,
        )

        /**
         * The match is exact and case-sensitive: "device" gives Device, but "Device" gives
         * Unknown("Device").
         */
        public fun of(raw: String): LocationSource =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}

/*
 * Models the duration wire type as an open set: two known singletons plus an Unknown wrapper that
 * keeps any other string, so an unrecognised value still yields an object.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open-enum wire type: forward-compatible with unknown values.
 */
@Serializable(with = MediaVideoParametersDurationWireTypeSerializer::class)
public sealed interface MediaVideoParametersDurationWireType {
    public val raw: kotlin.String

    public data object Integer : MediaVideoParametersDurationWireType {
        override val raw: kotlin.String = "integer"
    }

    public data object String : MediaVideoParametersDurationWireType {
        override val raw: kotlin.String = "string"
    }

    public data class Unknown(override val raw: kotlin.String) : MediaVideoParametersDurationWireType

    public companion object {
        public val known: List<MediaVideoParametersDurationWireType> = listOf(
            Integer,
            String,
        )

        /**
         * Matches by exact, case-sensitive string equality against known; for example "integer"
         * gives Integer, but "Integer" gives Unknown("Integer").
         */
        public fun of(raw: kotlin.String): MediaVideoParametersDurationWireType =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

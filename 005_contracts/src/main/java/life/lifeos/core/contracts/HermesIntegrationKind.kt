package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Kind of an integration. Open enum: an unrecognised raw value decodes to [Unknown]
 * instead of failing.
 */
@Serializable(with = HermesIntegrationKindSerializer::class)
public sealed interface HermesIntegrationKind {
    public val raw: String

    public data object Hermes : HermesIntegrationKind {
        override val raw: String = "hermes"
    }

    public data object Openclaw : HermesIntegrationKind {
        override val raw: String = "openclaw"
    }

    public data object A2a : HermesIntegrationKind {
        override val raw: String = "a2a"
    }

    /** A kind this build doesn't recognise, kept verbatim. */
    public data class Unknown(override val raw: String) : HermesIntegrationKind

    public companion object {
        /**
         * A new data object must be listed here, or its raw value decodes to Unknown.
         */
        public val known: List<HermesIntegrationKind> = listOf(Hermes, Openclaw, A2a)
        /**
         * Matching is exact and case-sensitive; any other string becomes Unknown with the raw text
         * kept, so re-encoding writes the same value back.
         */
        public fun of(raw: String): HermesIntegrationKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}

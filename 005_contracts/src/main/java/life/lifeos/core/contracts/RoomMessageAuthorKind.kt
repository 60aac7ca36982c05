package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The author of a message — who (or what) spoke. Open enum: an unrecognized
 * author kind surfaces as [Unknown] rather than throwing.
 */
@Serializable(with = RoomMessageAuthorKindSerializer::class)
public sealed interface RoomMessageAuthorKind {
    /** The wire `raw` value this variant represents. */
    public val raw: String

    /** A human participant. */
    public data object Person : RoomMessageAuthorKind {
        /**
         * These raw strings are the wire format; changing one makes payloads carrying the old
         * value decode as Unknown instead of this variant.
         */
        override val raw: String = "person"
    }

    /** A LifeOS agent. */
    public data object Agent : RoomMessageAuthorKind {
        override val raw: String = "agent"
    }

    /** A system-generated message. */
    public data object System : RoomMessageAuthorKind {
        override val raw: String = "system"
    }

    /** An external channel-origin author. */
    public data object ExternalAgent : RoomMessageAuthorKind {
        override val raw: String = "external_agent"
    }

    /** Catch-all for an author kind this client does not recognize. */
    public data class Unknown(
        override val raw: String,
    ) : RoomMessageAuthorKind

    /**
     * A new variant must also be added to known, or of returns Unknown for its raw value. Unknown
     * keeps the raw string, so it re-encodes unchanged.
     */
    public companion object {
        /** The closed set of author kinds this client knows, for [of] to match against. */
        public val known: List<RoomMessageAuthorKind> =
            listOf(Person, Agent, System, ExternalAgent)

        /**
         * Decode a wire `raw` value to its kind, or [Unknown] when unrecognized —
         * never throws.
         */
        public fun of(raw: String): RoomMessageAuthorKind =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

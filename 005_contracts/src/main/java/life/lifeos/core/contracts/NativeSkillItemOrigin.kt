package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Where a native skill item came from. [Unknown] round-trips an unrecognised origin verbatim instead of throwing. */
@Serializable(with = NativeSkillItemOriginSerializer::class)
public sealed interface NativeSkillItemOrigin {
    /**
     * Wire text handed to the serializer. Each known case needs a distinct value, because of()
     * returns the first match in known.
     */
    public val raw: String

    public data object User : NativeSkillItemOrigin {
        override val raw: String = "user"
    }

    public data object Managed : NativeSkillItemOrigin {
        override val raw: String = "managed"
    }

    public data object Builtin : NativeSkillItemOrigin {
        override val raw: String = "builtin"
    }

    /** An origin outside [Companion.known], preserved verbatim on decode and echo. */
    public data class Unknown(
        override val raw: String,
    ) : NativeSkillItemOrigin

    /**
     * Matching is exact and case-sensitive: of("managed") returns Managed, while of("Managed")
     * returns Unknown("Managed").
     */
    public companion object {
        /** The known origins. */
        public val known: List<NativeSkillItemOrigin> = listOf(User, Managed, Builtin)

        /** Map a wire [raw] string to its known origin, or an [Unknown] wrapping it verbatim. */
        public fun of(raw: String): NativeSkillItemOrigin =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

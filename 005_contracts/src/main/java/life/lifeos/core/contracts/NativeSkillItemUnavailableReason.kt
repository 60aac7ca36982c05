package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Why a native skill item is unavailable: empty, disabled, foreign, missing,
 * untrusted, unavailable, unreadable.
 *
 * The [U] case carries the empty string. [Unknown] round-trips any unrecognised
 * unavailability reason verbatim instead of throwing.
 */
@Serializable(with = NativeSkillItemUnavailableReasonSerializer::class)
public sealed interface NativeSkillItemUnavailableReason {
    /**
     * Wire text handed to the serializer. Known cases must keep distinct values, because of()
     * returns the first match in known.
     */
    public val raw: String

    /**
     * Its raw is empty, so of("") decodes to U, never to Unknown("").
     */
    public data object U : NativeSkillItemUnavailableReason {
        override val raw: String = ""
    }

    public data object Disabled : NativeSkillItemUnavailableReason {
        override val raw: String = "disabled"
    }

    public data object Foreign : NativeSkillItemUnavailableReason {
        override val raw: String = "foreign"
    }

    public data object Missing : NativeSkillItemUnavailableReason {
        override val raw: String = "missing"
    }

    public data object Untrusted : NativeSkillItemUnavailableReason {
        override val raw: String = "untrusted"
    }

    public data object Unavailable : NativeSkillItemUnavailableReason {
        override val raw: String = "unavailable"
    }

    public data object Unreadable : NativeSkillItemUnavailableReason {
        override val raw: String = "unreadable"
    }

    /** An unavailability reason outside [Companion.known], preserved verbatim on decode and echo. */
    public data class Unknown(
        override val raw: String,
    ) : NativeSkillItemUnavailableReason

    /**
     * A case missing from known is never produced by of(): its text decodes as Unknown. For
     * example, of("missing") gives Missing, while of("gone") gives Unknown("gone").
     */
    public companion object {
        /** The known reasons. */
        public val known: List<NativeSkillItemUnavailableReason> =
            listOf(U, Disabled, Foreign, Missing, Untrusted, Unavailable, Unreadable)

        /** Map a wire [raw] string to its known reason, or an [Unknown] wrapping it verbatim. */
        public fun of(raw: String): NativeSkillItemUnavailableReason =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

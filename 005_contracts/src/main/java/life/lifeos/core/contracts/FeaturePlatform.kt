package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Platform status of a feature, as an open enum: values not in [known] decode to [Unknown].
 */
@Serializable(with = FeaturePlatformSerializer::class)
public sealed interface FeaturePlatform {
    /**
     * Unknown keeps the string it was given, so of(x).raw always equals x.
     */
    public val raw: String

    public data object Flag : FeaturePlatform { override val raw: String = "flag" }

    public data object Server : FeaturePlatform { override val raw: String = "server" }

    /** Not implemented on this platform. */
    public data object Absent : FeaturePlatform { override val raw: String = "absent" }

    /** Partially implemented. */
    public data object Partial : FeaturePlatform { override val raw: String = "partial" }

    /** A value this client version does not recognize. */
    public data class Unknown(override val raw: String) : FeaturePlatform

    public companion object {
        /**
         * Every object must also be listed here, or of() turns its raw into Unknown. Raws must
         * differ, since the first match wins.
         */
        public val known: List<FeaturePlatform> = listOf(Flag, Server, Absent, Partial)
        /**
         * The match is exact and case-sensitive, so "Flag" or " flag" become Unknown.
         */
        public fun of(raw: String): FeaturePlatform =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

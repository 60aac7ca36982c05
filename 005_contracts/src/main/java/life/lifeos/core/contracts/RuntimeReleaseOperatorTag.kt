/*
 * Models operator tags as an open set: three fixed objects, plus Unknown, which wraps any other
 * string, all mapped to and from strings by one custom serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Operator tags carried by runtime release metadata; unrecognised values are kept as [Unknown]. */
@Serializable(with = RuntimeReleaseOperatorTagSerializer::class)
public sealed interface RuntimeReleaseOperatorTag {
    public val raw: String

    public data object Stable : RuntimeReleaseOperatorTag { override val raw: String = "stable" }
    public data object Testing : RuntimeReleaseOperatorTag { override val raw: String = "testing" }
    public data object Deprecated : RuntimeReleaseOperatorTag { override val raw: String = "deprecated" }
    public data class Unknown(override val raw: String) : RuntimeReleaseOperatorTag

    public companion object {
        public val known: List<RuntimeReleaseOperatorTag> = listOf(Stable, Testing, Deprecated)
        /**
         * Matching is exact and case-sensitive, so "stable" yields Stable but "Stable" yields
         * Unknown("Stable").
         */
        public fun of(raw: String): RuntimeReleaseOperatorTag = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

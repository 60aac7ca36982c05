/*
 * Models an open wire enum whose three fixed objects carry their wire strings, while any other
 * string is kept in Unknown so decoding new values does not fail. The companion's of maps a raw
 * string to a matching known object or wraps it, and the serializer reads through of and writes
 * each value's raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

// WIRE ENUM: open, forward-compatible.
@Serializable(with = RuntimeReleaseChangelogDirectCommitsItemRuntimeImpactSerializer::class)
sealed interface RuntimeReleaseChangelogDirectCommitsItemRuntimeImpact {
    val raw: String

    data object Runtime : RuntimeReleaseChangelogDirectCommitsItemRuntimeImpact {
        override val raw: String = "runtime"
    }

    data object Other : RuntimeReleaseChangelogDirectCommitsItemRuntimeImpact {
        override val raw: String = "other"
    }

    /**
     * Distinct from Unknown: of("unknown") returns this object, while an unlisted string such as
     * of("docs") returns Unknown("docs").
     */
    data object UnknownValue : RuntimeReleaseChangelogDirectCommitsItemRuntimeImpact {
        override val raw: String = "unknown"
    }

    data class Unknown(
        override val raw: String
    ) : RuntimeReleaseChangelogDirectCommitsItemRuntimeImpact

    companion object {
        fun getKnown(): List<RuntimeReleaseChangelogDirectCommitsItemRuntimeImpact> = known

        private val known: List<RuntimeReleaseChangelogDirectCommitsItemRuntimeImpact> = listOf(
            RuntimeReleaseChangelogDirectCommitsItemRuntimeImpact.Runtime,
            RuntimeReleaseChangelogDirectCommitsItemRuntimeImpact.Other,
            RuntimeReleaseChangelogDirectCommitsItemRuntimeImpact.UnknownValue
        )

        fun of(raw: String): RuntimeReleaseChangelogDirectCommitsItemRuntimeImpact =
            known.find { it.raw == raw } ?: RuntimeReleaseChangelogDirectCommitsItemRuntimeImpact.Unknown(raw)
    }
}

/*
 * Models a changelog page scope as an open set: two fixed values, plus Unknown carrying any other
 * raw string, with serialization handled by a custom serializer given of and raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(
    with = RuntimeReleaseChangelogPageScopeSerializer::class,
)
sealed interface RuntimeReleaseChangelogPageScope {
    val raw: String

    data object All : RuntimeReleaseChangelogPageScope {
        override val raw: String = "all"
    }

    data object Runtime : RuntimeReleaseChangelogPageScope {
        override val raw: String = "runtime"
    }

    data class Unknown(override val raw: String) : RuntimeReleaseChangelogPageScope

    companion object {
        /**
         * Order sets the lookup order in of, and each raw value here should be distinct.
         */
        val known: List<RuntimeReleaseChangelogPageScope> = listOf(All, Runtime)

        // Falls back to Unknown so values not listed in known still round-trip.
        fun of(raw: String): RuntimeReleaseChangelogPageScope =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

/*
 * Models where a startup log entry came from as an open set: two known singletons plus Unknown,
 * which keeps any other raw string, so of(x).raw always equals x.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeStartupLogEntrySourceSerializer::class)
sealed interface RuntimeStartupLogEntrySource {
    val raw: String

    data object Startup : RuntimeStartupLogEntrySource {
        override val raw: String = "startup"
    }

    data object Kubernetes : RuntimeStartupLogEntrySource {
        override val raw: String = "kubernetes"
    }

    data class Unknown(override val raw: String) : RuntimeStartupLogEntrySource

    companion object {
        /**
         * Matching in of is exact and case-sensitive, so "Startup" becomes Unknown("Startup").
         */
        val known: List<RuntimeStartupLogEntrySource> = listOf(Startup, Kubernetes)
        // Values not in the known list are kept as Unknown rather than rejected.
        fun of(raw: String): RuntimeStartupLogEntrySource =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

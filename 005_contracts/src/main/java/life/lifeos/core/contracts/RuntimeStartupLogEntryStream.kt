/*
 * Models a startup log entry's stream as an open set: Combined and System for recognised strings,
 * Unknown for anything else, so of(x).raw always equals x.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeStartupLogEntryStreamSerializer::class)
sealed interface RuntimeStartupLogEntryStream {
    val raw: String

    data object Combined : RuntimeStartupLogEntryStream {
        override val raw: String = "combined"
    }

    data object System : RuntimeStartupLogEntryStream {
        override val raw: String = "system"
    }

    /**
     * Building Unknown("system") directly gives a value unequal to System; use of to get the
     * canonical object.
     */
    data class Unknown(override val raw: String) : RuntimeStartupLogEntryStream

    companion object {
        val known: List<RuntimeStartupLogEntryStream> = listOf(Combined, System)
        // Values not in the known list are kept as Unknown rather than rejected.
        fun of(raw: String): RuntimeStartupLogEntryStream =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

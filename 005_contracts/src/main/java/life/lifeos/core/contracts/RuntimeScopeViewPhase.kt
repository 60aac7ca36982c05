/*
 * Models a runtime scope phase as an open set: nine singleton objects each carry a fixed wire
 * string in raw, and Unknown carries any other string unchanged. The companion's of looks a string
 * up among known and falls back to Unknown, and the annotation routes serialization through
 * RuntimeScopeViewPhaseSerializer, which decodes with of and encodes with raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Runtime scope lifecycle phase from `RuntimeScopeView`.
 * Values that match no known phase are kept as [Unknown].
 */
@Serializable(with = RuntimeScopeViewPhaseSerializer::class)
sealed interface RuntimeScopeViewPhase {
    /**
     * The exact wire string; of compares with ==, so matching is case-sensitive and "Queued"
     * decodes to Unknown("Queued").
     */
    val raw: String

    data object Queued : RuntimeScopeViewPhase {
        override val raw: String = "queued"

        override fun toString(): String = "Queued"
    }

    data object Drain : RuntimeScopeViewPhase {
        override val raw: String = "drain"

        override fun toString(): String = "Drain"
    }

    data object Backup : RuntimeScopeViewPhase {
        override val raw: String = "backup"

        override fun toString(): String = "Backup"
    }

    data object Replace : RuntimeScopeViewPhase {
        override val raw: String = "replace"

        override fun toString(): String = "Replace"
    }

    data object Ready : RuntimeScopeViewPhase {
        override val raw: String = "ready"

        override fun toString(): String = "Ready"
    }

    data object Receipt : RuntimeScopeViewPhase {
        override val raw: String = "receipt"

        override fun toString(): String = "Receipt"
    }

    data object Suspend : RuntimeScopeViewPhase {
        override val raw: String = "suspend"

        override fun toString(): String = "Suspend"
    }

    data object Renew : RuntimeScopeViewPhase {
        override val raw: String = "renew"

        override fun toString(): String = "Renew"
    }

    data object Retire : RuntimeScopeViewPhase {
        override val raw: String = "retire"

        override fun toString(): String = "Retire"
    }

    /**
     * Keeps the unmatched string so that encoding writes it back exactly as it was read.
     */
    data class Unknown(override val raw: String) : RuntimeScopeViewPhase

    companion object {
        /**
         * A phase object left out of this list is never returned by of; its string decodes as
         * Unknown instead.
         */
        val known: List<RuntimeScopeViewPhase> = listOf(
            Queued,
            Drain,
            Backup,
            Replace,
            Ready,
            Receipt,
            Suspend,
            Renew,
            Retire,
        )

        /**
         * Linear scan: of("drain") returns Drain, while of("paused") returns Unknown("paused").
         */
        fun of(raw: String): RuntimeScopeViewPhase = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

/*
 * Sealed status type whose known objects carry fixed raw strings; the companion parser maps
 * incoming strings to them, with Unknown as the fallback.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Status of a requested DM history grant. Open set: unrecognized raw values are kept as [Unknown].
 */
@Serializable(with = DmHistoryGrantRequestedStatusSerializer::class)
sealed interface DmHistoryGrantRequestedStatus {
    val raw: String

    data object Pending : DmHistoryGrantRequestedStatus {
        override val raw: String = "pending"
        override fun toString(): String = "Pending"
    }

    data object Active : DmHistoryGrantRequestedStatus {
        override val raw: String = "active"
        override fun toString(): String = "Active"
    }

    data class Unknown(override val raw: String) : DmHistoryGrantRequestedStatus

    companion object {
        val known: List<DmHistoryGrantRequestedStatus> = listOf(Pending, Active)

        /**
         * Exact, case-sensitive search over known: "pending" returns the Pending object, while
         * "PENDING" or "revoked" matches nothing and yields Unknown holding that string.
         */
        fun of(raw: String): DmHistoryGrantRequestedStatus = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}

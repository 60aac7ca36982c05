/*
 * Models a history grant status as three fixed values plus an Unknown case that keeps any other
 * raw string, so unrecognised values are preserved rather than rejected.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

// OPEN-ENUM: `active` | `pending` | `none`
@Serializable(with = DmHistoryGrantStateStatusSerializer::class)
sealed interface DmHistoryGrantStateStatus {
    val raw: String
    data object Absent : DmHistoryGrantStateStatus { override val raw = "none" }
    data object Pending : DmHistoryGrantStateStatus { override val raw = "pending" }
    data object Active : DmHistoryGrantStateStatus { override val raw = "active" }
    data class Unknown(override val raw: String) : DmHistoryGrantStateStatus
    companion object {
        val known: List<DmHistoryGrantStateStatus> = listOf(Absent, Pending, Active)
        /**
         * Matching against known is exact and case-sensitive, so "Active" yields
         * Unknown("Active"), not Active.
         */
        fun of(raw: String): DmHistoryGrantStateStatus = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

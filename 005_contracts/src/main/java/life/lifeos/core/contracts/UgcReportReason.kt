/*
 * Models a report reason as an open set: six fixed reasons plus Unknown, which keeps any other raw
 * string, so new server values are still held. The companion's of matches a raw string against
 * known and falls back to Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = UgcReportReasonSerializer::class)
sealed interface UgcReportReason {
    val raw: String

    data object Spam : UgcReportReason { override val raw = "spam" }
    data object Violence : UgcReportReason { override val raw = "violence" }
    data object Pornography : UgcReportReason { override val raw = "pornography" }
    data object ChildAbuse : UgcReportReason { override val raw = "child_abuse" }
    data object Copyright : UgcReportReason { override val raw = "copyright" }
    data object Other : UgcReportReason { override val raw = "other" }
    data class Unknown(override val raw: String) : UgcReportReason

    companion object {
        val known: List<UgcReportReason> = listOf(Spam, Violence, Pornography, ChildAbuse, Copyright, Other)
        /**
         * Matching is exact and case-sensitive: of("spam") gives Spam, while of("Spam") gives
         * Unknown("Spam").
         */
        fun of(raw: String): UgcReportReason = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

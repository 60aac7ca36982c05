/*
 * Models report reasons as an open set. Six fixed objects each carry their wire string, and of
 * maps any string back to a reason, so an unlisted value still yields a reason instead of failing.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Report reasons; values outside the known set are kept as [Unknown]. */
@Serializable(with = UgcAgentReportReasonSerializer::class)
sealed interface UgcAgentReportReason {
    val raw: String

    data object Harmful : UgcAgentReportReason { override val raw = "harmful" }
    data object Sexual : UgcAgentReportReason { override val raw = "sexual" }
    data object Violence : UgcAgentReportReason { override val raw = "violence" }
    data object Misinformation : UgcAgentReportReason { override val raw = "misinformation" }
    data object DangerousAdvice : UgcAgentReportReason { override val raw = "dangerous_advice" }
    data object Other : UgcAgentReportReason { override val raw = "other" }

    /**
     * Unknown keeps the original string, so encoding through raw writes back the same value that
     * was read.
     */
    data class Unknown(override val raw: String) : UgcAgentReportReason

    companion object {
        val known: List<UgcAgentReportReason> =
            listOf(Harmful, Sexual, Violence, Misinformation, DangerousAdvice, Other)

        /**
         * Exact linear match on raw: "violence" gives Violence, while "Violence" differs in case
         * and gives Unknown("Violence").
         */
        fun of(raw: String): UgcAgentReportReason =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}

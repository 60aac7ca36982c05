/*
 * Models a report subject's kind as an open set: two known kinds plus Unknown, which keeps any
 * other raw string so it round-trips through serialization unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** What is being flagged. Unrecognised raw values are kept as [Unknown]. */
@Serializable(with = UgcReportSubjectKindSerializer::class)
sealed interface UgcReportSubjectKind {
    val raw: String

    data object Message : UgcReportSubjectKind { override val raw = "message" }
    data object Person : UgcReportSubjectKind { override val raw = "person" }
    data class Unknown(override val raw: String) : UgcReportSubjectKind

    companion object {
        val known: List<UgcReportSubjectKind> = listOf(Message, Person)

        /**
         * Matching is exact and case-sensitive, so "Message" yields Unknown("Message").
         */
        fun of(raw: String): UgcReportSubjectKind = known.find { it.raw == raw } ?: Unknown(raw)

    }
}

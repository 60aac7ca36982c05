package life.lifeos.feature.conversation.model

/** Who a report-sheet flow is about — see [ReportDraft.subject]. */
internal enum class ReportSubject { Person, Agent }

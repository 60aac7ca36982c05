package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.contracts.UgcAgentReportReason
import life.lifeos.core.contracts.UgcReportReason
import life.lifeos.core.featurekit.people.BlockTarget

/**
 * The report sheet's in-flight state: the message being reported, whether it's a
 * report about the message's person or the AI (which of [reason] / [agentReason]
 * to pick), the comment, and send state.
 */
internal data class ReportDraft(
    val message: RoomMessage,
    /** Which chooser is showing: [agentReason] for [ReportSubject.Agent],
     *  [reason] otherwise. */
    val subject: ReportSubject = ReportSubject.Person,
    /** The user's chosen person-report reason; null until chosen. */
    val reason: UgcReportReason? = null,
    /** The user's chosen AI-report reason; null until chosen. */
    val agentReason: UgcAgentReportReason? = null,
    val comment: String = "",
    val sending: Boolean = false,
    /** A localized message for a failed send, or null. */
    val failure: String? = null,
) {
    /** Whether a reason has been chosen for the current [subject]. */
    val chosen: Boolean get() = if (subject == ReportSubject.Agent) agentReason != null else reason != null

    /**
     * The author this report's block affordance targets, or null when there's
     * nothing to block: an AI report, your own message, a non-person author, or
     * an author with no id.
     */
    val blockableAuthor: BlockTarget?
        get() {
            val author = message.author
            // Switching [subject] to Agent hides the block option, even when the message's author
            // could be blocked.
            return if (subject == ReportSubject.Person && !author.isSelf && author.kind == RoomMessageAuthorKind.Person) {
                // A person author with a null id still yields null, so the sheet offers no block
                // for that message.
                author.id?.let { id -> BlockTarget(personId = id, name = author.displayName) }
            } else {
                null
            }
        }
}

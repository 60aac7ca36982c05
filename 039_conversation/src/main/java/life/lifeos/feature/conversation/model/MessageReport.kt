package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.UgcAgentReportReason
import life.lifeos.core.contracts.UgcAgentReportRequest
import life.lifeos.core.contracts.UgcReportReason
import life.lifeos.core.contracts.UgcReportRequest
import life.lifeos.core.contracts.UgcReportSubjectKind
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.people.BlockTarget
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.reportAgent
import life.lifeos.core.sync.report
import life.lifeos.feature.conversation.composer.ComposerServices

/**
 * The stateful report flow for a message: the two-step draft, the optional
 * comment, and the duplicate-report replay guard.
 *
 * [draft] is the sheet’s state (we own it); [scope] is the room’s
 * `CoroutineScope` that runs the send.
 */
internal class MessageReport(
    private val services: ComposerServices,
    private val roomId: String,
    private val scope: CoroutineScope,
) {
    private val mutableDraft = MutableStateFlow<ReportDraft?>(null)

    /** The in-progress report draft (the sheet's state); for the screen. */
    val draft: StateFlow<ReportDraft?> = mutableDraft.asStateFlow()

    /** Opens the draft at the category step. */
    fun open(message: RoomMessage, subject: ReportSubject = ReportSubject.Person) {
        mutableDraft.value = ReportDraft(message, subject)
    }

    /** Step 1 of the report flow: pick why, advance to the comment step. */
    fun choose(reason: UgcReportReason) = edit {
        // A person reason is ignored when the draft is about an agent, and the draft is returned
        // unchanged.
        if (it.subject == ReportSubject.Person) it.copy(reason = reason, failure = null) else it
    }

    /** Category pick for reports about an agent's message. */
    fun choose(reason: UgcAgentReportReason) = edit {
        if (it.subject == ReportSubject.Agent) it.copy(agentReason = reason, failure = null) else it
    }

    /** Comment step's back arrow: clears the category, returning to step 1. */
    fun back() = edit { it.copy(reason = null, agentReason = null, failure = null) }

    /** Step 2's optional comment (at most 1000 characters), held until send. */
    fun type(comment: String) = edit { it.copy(comment = comment.take(1000)) }

    /**
     * Block-the-author action: dismisses the draft and hands back its author.
     * Null when the draft has no blockable author or while a send is in flight.
     */
    fun authorToBlock(): BlockTarget? {
        val draft = mutableDraft.value ?: return null
        if (draft.sending) return null
        val target = draft.blockableAuthor ?: return null
        // The draft is cleared before the author is handed back, so the sheet is already gone when
        // the block starts.
        mutableDraft.value = null
        return target
    }

    /** Closes the draft unless a send is in flight. */
    fun close() {
        // This also does nothing harmful when no draft is open.
        if (mutableDraft.value?.sending != true) mutableDraft.value = null
    }

    /**
     * Confirm & send this report. The draft stays pending (`sending`) while in
     * flight. On success closes the sheet with a sent toast; on failure keeps
     * the draft with an error text.
     */
    fun submit() {
        val draft = mutableDraft.value ?: return
        if (!draft.chosen || draft.sending) return
        // Marking the draft as sending before the launch makes a second submit return early and
        // freezes edits, close and block until the result arrives.
        mutableDraft.value = draft.copy(sending = true, failure = null)
        // A blank or whitespace-only comment is sent as null. It adds an empty part to the
        // fingerprint, so it gets the same key as no comment.
        val comment = draft.comment.trim().ifEmpty { null }
        scope.launch {
            val result = try {
                send(draft, comment)
                Result.success(Unit)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (failure: Exception) {
                Result.failure<Unit>(ApiError.wrap(failure))
            }
            // The failure log uses the message id captured before the launch, not the current
            // draft.
            result
                .onSuccess { sent() }
                .onFailure { refused(it.apiError, draft.message.id) }
        }
    }

    private suspend fun send(draft: ReportDraft, comment: String?) {
        val message = draft.message.id

        // The reason and the comment join the replay fingerprint, so different
        // reports on one message get different keys while a retried identical
        // draft keeps its own.
        val agent = draft.agentReason
        if (draft.subject == ReportSubject.Agent && agent != null) {
            val fingerprint =
                listOf(message, agent.raw, comment.orEmpty()).joinToString(INTENT_SEPARATOR)
            services.intents.submit(AGENT_SCOPE, fingerprint) { key ->
                services.messenger.reportAgent(
                    UgcAgentReportRequest(
                        clientRequestId = key,
                        comment = comment,
                        reason = agent,
                        subjectId = message,
                    ),
                )
            }
            return
        }
        val reason = draft.reason ?: return
        // For message m1, reason raw value r and no comment, the fingerprint is "m1", "r" and ""
        // joined by the separator.
        val fingerprint = listOf(message, reason.raw, comment.orEmpty()).joinToString(INTENT_SEPARATOR)
        services.intents.submit(SCOPE, fingerprint) { key ->
            services.messenger.report(
                UgcReportRequest(
                    clientRequestId = key,
                    comment = comment,
                    reason = reason,
                    subjectId = message,
                    subjectKind = UgcReportSubjectKind.Message,
                ),
            )
        }
    }

    /** Sent → close; report done. */
    private fun sent() {
        mutableDraft.value = null
        services.toasts.showAboveDock(
            text = services.localizer.text(StringKeys.conversationReportSent),
            icon = IconName.SHIELD,
        )
    }

    private fun refused(error: ApiError, messageId: String) {
        val text = if (error is ApiError.Failure) {
            services.localizer.message(error)
        } else {
            services.localizer.text(StringKeys.conversationReportFailed)
        }
        // The reason and comment are kept, so a retry builds the same fingerprint and reuses its
        // request key.
        mutableDraft.update { it?.copy(sending = false, failure = text) }
        services.logger.warning(
            name = "message_report_failed",
            fields = mapOf(
                "room" to roomId,
                "message" to messageId,
                "reason" to error.logReason,
            ),
        )
    }

    private fun edit(change: (ReportDraft) -> ReportDraft) = mutableDraft.update { draft ->
        // The draft is left unchanged while the report is in flight.
        if (draft == null || draft.sending) draft else change(draft)
    }

    private companion object {
        /**
         * This is separate from AGENT_SCOPE, so a person report and an agent report on the same
         * message never share a key.
         */
        const val SCOPE = "message-report"

        /** Replay-fingerprint scope for agent-message reports. */
        const val AGENT_SCOPE = "agent-message-report"
        const val INTENT_SEPARATOR = "\n"
    }
}

/*
 * Submits a user's answer to a pending credential input request on an execution and tracks each
 * request's progress for observers. send checks the request against the current timeline, marks it
 * busy, posts the answer, applies the response and refreshes. On a non-cancellation error it logs,
 * refreshes, and, if the same request is still pending, records a message key and may block
 * further answers. All three flows are keyed by request id.
 */
package life.lifeos.feature.conversation.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.AnswerExecutionCredential
import life.lifeos.core.contracts.ExecutionInputKind
import life.lifeos.core.contracts.RoomExecutionInputRequestStatus
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomTimeline

internal class ExecutionCredentials(
    private val timeline: RoomTimeline,
    private val api: ConversationApi,
    private val logger: Logger,
) {
    /**
     * Request ids with a submission in flight; send ignores another answer for an id in this set,
     * so a repeated tap doesn't post twice.
     */
    private val mutableBusy = MutableStateFlow<Set<String>>(emptySet())
    private val mutableFailures = MutableStateFlow<Map<String, StringKey>>(emptyMap())
    /**
     * Ids that send refuses for the life of this object, since nothing here ever removes them.
     */
    private val mutableBlocked = MutableStateFlow<Set<String>>(emptySet())

    val blocked: StateFlow<Set<String>> = mutableBlocked.asStateFlow()
    val busy: StateFlow<Set<String>> = mutableBusy.asStateFlow()
    val failures: StateFlow<Map<String, StringKey>> = mutableFailures.asStateFlow()

    suspend fun send(
        executionId: String,
        input: AnswerExecutionCredential,
    ) {
        // Returns silently if the timeline isn't loaded or the execution has no input request.
        val request = timeline.state.value?.executions?.get(executionId)?.inputRequest ?: return
        if (
            request.id != input.requestId ||
            request.kind != ExecutionInputKind.Credential ||
            request.status != RoomExecutionInputRequestStatus.Pending ||
            !request.canAnswer ||
            input.requestId in mutableBusy.value ||
            input.requestId in mutableBlocked.value
        ) {
            return
        }
        mutableBusy.update { it + input.requestId }
        // Clears the earlier error so a new attempt shows no stale message.
        mutableFailures.update { it - input.requestId }
        try {
            timeline.apply(api.credential(executionId, input))
            timeline.refresh()
        } catch (error: Exception) {
            val failure = ApiError.wrap(error)
            // Cancellation is rethrown unlogged so it propagates; finally still clears busy.
            if (failure.isCancellation) throw error
            logger.warning(
                name = "execution_credential_failed",
                fields = mapOf(
                    "execution" to executionId,
                    "reason" to failure.logReason,
                ),
            )
            // Refreshes so the check below sees whether the server still holds this request
            // pending; if not, no failure is recorded.
            timeline.refresh()
            val current = timeline.state.value?.executions?.get(executionId)?.inputRequest
            if (
                current?.id == input.requestId &&
                current.status == RoomExecutionInputRequestStatus.Pending
            ) {
                // Failures that can't be retried and aren't about the entered value block further answers.
                if (!failure.mayOfferRetry &&
                    failure.code !in setOf("invalid_credential", "invalid_input_answer")
                ) {
                    mutableBlocked.update { it + input.requestId }
                }
                // An unlisted code with mayOfferRetry maps to the retry message; without it, to
                // the generic error, and the request was blocked above.
                val key = when (failure.code) {
                    "invalid_credential" -> StringKeys.chatExecutionInputCredentialInvalid
                    "unknown_execution" -> StringKeys.chatExecutionInputCredentialStale
                    "credential_answer_forbidden" ->
                        StringKeys.chatExecutionInputCredentialOwnerOnly
                    "input_request_not_pending" -> StringKeys.chatExecutionInputCredentialStale
                    "invalid_input_answer" -> StringKeys.chatExecutionInputCredentialInvalid
                    else -> if (failure.mayOfferRetry) {
                        StringKeys.chatExecutionInputCredentialRetry
                    } else {
                        StringKeys.errorUnknown
                    }
                }
                mutableFailures.update { it + (input.requestId to key) }
            }
        } finally {
            // Runs on success, failure and cancellation, so an id never stays busy.
            mutableBusy.update { it - input.requestId }
        }
    }

}

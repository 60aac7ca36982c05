package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.ExecutionCredentialRequest
import life.lifeos.core.contracts.ExecutionInputKind
import life.lifeos.core.contracts.RoomExecutionInputRequest
import life.lifeos.core.contracts.RoomExecutionInputRequestStatus
import life.lifeos.core.featurekit.executions.ApprovalSubject

/**
 * One execution-input request together with its note and answer choices,
 * with named queries for the prompt, its command-or-tool subject, and the
 * answer surface the request asks for.
 */
class InputPrompt(
    val request: RoomExecutionInputRequest,
    val note: String?,
    val choices: List<InputChoice>,
) {
    /**
     * Every answer-surface flag below requires [active], so a resolved or unanswerable request
     * shows none of them. [freeText] covers any active clarification that is not multi-select,
     * including one that also asks for a screenshot. [credentialAsked] can be true while
     * [credential] is null when the draft cannot collect that request.
     */
    val requestId: String get() = request.id

    /** The model's requested user action for this input prompt. */
    val prompt: String get() = request.prompt

    /** The proposed shell command, present only for approval-shaped requests. */
    val command: String? get() = ApprovalSubject.command(request)

    /** The requested plugin tool, present only for plugin-tool prompts. */
    val pluginTool: String? get() = ApprovalSubject.pluginTool(request)

    /**
     * Whether an answer may still be given: the request is pending and the
     * room view reports answerability.
     */
    val active: Boolean get() = request.status == RoomExecutionInputRequestStatus.Pending && request.canAnswer

    /** Whether this pending prompt is marked as a sample. */
    val sample: Boolean get() = request.sample == true && request.status == RoomExecutionInputRequestStatus.Pending

    /** A multi-select clarification: the answer submits the marked choices. */
    val multiple: Boolean get() = active && request.kind == ExecutionInputKind.Clarify && request.multiSelect == true

    /** A clarification answered with typed text rather than multiple choices. */
    val freeText: Boolean get() = active && request.kind == ExecutionInputKind.Clarify && !multiple

    /** A clarification that asks for a screenshot. */
    val screenshot: Boolean get() = active && request.kind == ExecutionInputKind.Clarify && request.screenshot == true

    /**
     * Whether credential values are asked at all, whether or not the composer
     * can collect this particular credential.
     */
    val credentialAsked: Boolean get() = active && request.kind == ExecutionInputKind.Credential

    /** The credential request when the composer can collect this exact request. */
    val credential: ExecutionCredentialRequest? get() =
        request.credential?.takeIf { credentialAsked && ExecutionCredentialDraft.supported(it) }
}

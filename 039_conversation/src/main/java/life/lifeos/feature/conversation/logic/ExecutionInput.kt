package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.AnswerExecutionInput
import life.lifeos.core.contracts.ExecutionCredentialKind
import life.lifeos.core.contracts.ExecutionCredentialRequest
import life.lifeos.core.contracts.ExecutionInputChoice
import life.lifeos.core.contracts.ExecutionInputKind
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomExecutionInputRequest
import life.lifeos.core.contracts.RoomExecutionInputRequestStatus
import life.lifeos.core.featurekit.executions.ApprovalSubject
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.isTerminal

/**
 * Decides what one `RoomExecutionInputRequest` renders as: which choices
 * are offered ([choices]) and which text explains the request's state
 * ([note]).
 */
object ExecutionInput {

    /**
     * The label key for each approval [ExecutionInputChoice] — shared by the
     * offered choices and the "answered with …" receipt, so an answered
     * approval names what was chosen.
     */
    private val APPROVAL = listOf(
        ExecutionInputChoice.Once to StringKeys.chatExecutionInputAllow,
        ExecutionInputChoice.Always to StringKeys.chatExecutionInputAllowAlways,
        ExecutionInputChoice.Deny to StringKeys.chatExecutionInputDeny,
    )

    /**
     * The prompt to render for [request]. [localizer] produces the choice
     * labels and the note.
     */
    fun of(request: RoomExecutionInputRequest, localizer: Localizer): InputPrompt {
        // A sample stays interactive even when the viewer cannot answer.
        val interactive = request.status == RoomExecutionInputRequestStatus.Pending &&
            (request.canAnswer || request.sample == true)
        // Outside the pending, answerable state the card offers no choices, but the note below is
        // still computed.
        val choices = if (interactive) {
            choices(request, localizer)
        } else {
            emptyList()
        }
        return InputPrompt(
            request,
            note(request, localizer),
            choices,
        )
    }

    /**
     * [of] for the execution's input request, or null when it has none.
     */
    fun of(execution: RoomExecution, localizer: Localizer): InputPrompt? {
        // No request means no prompt. Callers render nothing for this execution.
        val request = execution.inputRequest ?: return null
        val prompt = of(request, localizer)
        // An answered request whose answer messages are stored carries no
        // note; every other state keeps it.
        val answeredInFeed =
            request.status == RoomExecutionInputRequestStatus.Answered && !execution.inputAnswerMessageIds.isNullOrEmpty()
        // Choices are already empty here, since an answered request is never interactive; only the
        // note is dropped.
        return if (answeredInFeed) InputPrompt(request, null, prompt.choices) else prompt
    }

    /**
     * [execution]'s request as history shows it. A pending request becomes
     * expired and unanswerable once the call is terminal or [replyStored];
     * a `sample` request is returned unchanged.
     */
    fun inHistory(execution: RoomExecution, replyStored: Boolean): RoomExecutionInputRequest? {
        val request = execution.inputRequest ?: return null
        // This check comes before the expiry rewrite, so a sample stays pending and interactive
        // even after the call ends.
        if (request.sample == true) return request
        return if (
            request.status == RoomExecutionInputRequestStatus.Pending &&
            (execution.status.isTerminal || replyStored)
        ) {
            // Both fields change together, so the returned request yields no choices and shows the
            // expired note instead of the waiting one.
            request.copy(canAnswer = false, status = RoomExecutionInputRequestStatus.Expired)
        } else {
            request
        }
    }

    /**
     * Whether [execution] is not terminal and holds a pending request the
     * viewer can answer.
     */
    fun awaitsViewer(execution: RoomExecution): Boolean {
        // Terminal is checked first, so a call that has ended never awaits the viewer, whatever
        // its request says.
        if (execution.status.isTerminal) return false
        val request = execution.inputRequest ?: return false
        return request.status == RoomExecutionInputRequestStatus.Pending && request.canAnswer
    }

    /**
     * The composer's "waiting above" notice for the first request awaiting
     * the viewer. A screen request and a single-select clarify (which the
     * composer answers through [freeTextTarget]) get no notice.
     */
    fun composerHint(executions: Collection<RoomExecution>, localizer: Localizer): String? {
        // Only the first awaiting request decides. If the composer owns it, later requests that
        // would need the notice are not consulted.
        val request = executions.firstNotNullOfOrNull { execution ->
            execution.inputRequest?.takeIf { awaitsViewer(execution) }
        } ?: return null
        // A null multiSelect counts as single-select, matching freeTextTarget, so the hint is
        // suppressed exactly where typed text answers the request.
        val owns = request.kind == ExecutionInputKind.Screen ||
            (request.kind == ExecutionInputKind.Clarify && request.multiSelect != true)
        return if (owns) {
            null
        } else {
            localizer.text(StringKeys.nativeChatExecutionInputWaitingAbove)
        }
    }

    /**
     * The first execution with a single-select clarify awaiting the viewer,
     * paired with that request, or null. A `multiSelect` clarify is never
     * answered with typed text.
     */
    fun freeTextTarget(
        executions: Collection<RoomExecution>,
    ): Pair<RoomExecution, RoomExecutionInputRequest>? =
        executions.firstNotNullOfOrNull { execution ->
            val request = execution.inputRequest ?: return@firstNotNullOfOrNull null
            // takeIf acts only as a gate here. Its receiver is discarded, and the pair is built
            // from execution and request.
            takeIf {
                awaitsViewer(execution) &&
                    request.kind == ExecutionInputKind.Clarify &&
                    request.multiSelect != true
            }?.let { execution to request }
        }

    private fun choices(
        request: RoomExecutionInputRequest,
        localizer: Localizer,
    ): List<InputChoice> = when (request.kind) {
        ExecutionInputKind.Clarify ->
            // Each offered string is both the id and the label, and is sent
            // back as the answer text.
            request.choices.map { choice ->
                InputChoice(
                    choice,
                    choice,
                    AnswerExecutionInput(requestId = request.id, text = choice),
                )
            }

        // Order follows APPROVAL (Once, Always, Deny), not request.choices. A listed string that
        // matches no ExecutionInputChoice there is dropped.
        ExecutionInputKind.Approval ->
            approvalChoices(request).map { (choice, label) ->
                InputChoice(
                    choice.raw,
                    localizer.text(label),
                    AnswerExecutionInput(choice = choice, requestId = request.id),
                )
            }

        // Credential and screen requests have their own surfaces; the card
        // carries no choices.
        ExecutionInputKind.Credential -> emptyList()

        ExecutionInputKind.Screen -> emptyList()
        is ExecutionInputKind.Unknown -> emptyList()
    }

    /**
     * The approval choices [request] offers. `Always` is offered only when
     * [ApprovalSubject.allowsAlways] permits it for this request.
     */
    private fun approvalChoices(request: RoomExecutionInputRequest): List<Pair<ExecutionInputChoice, StringKey>> =
        APPROVAL.filter { (choice, _) ->
            choice.raw in request.choices &&
                (choice != ExecutionInputChoice.Always || ApprovalSubject.allowsAlways(request))
        }

    /**
     * The pending branch is order-sensitive. Screen comes before canAnswer, so every viewer sees
     * "unavailable". canAnswer comes before Credential, so a viewer who cannot answer never sees a
     * credential note.
     */
    private fun note(request: RoomExecutionInputRequest, localizer: Localizer): String? = when (request.status) {
        RoomExecutionInputRequestStatus.Pending -> when {
            // A sample shows no note.
            request.sample == true -> null

            request.kind == ExecutionInputKind.Screen ->
                localizer.text(StringKeys.chatExecutionInputScreenUnavailable)
            // A viewer who cannot answer is told that only the author may.
            !request.canAnswer ->
                localizer.text(StringKeys.chatExecutionInputWaitingForAuthor)
            request.kind == ExecutionInputKind.Credential -> credentialNote(request.credential, localizer)
            // A kind this build does not know has no affordance to offer.
            request.kind is ExecutionInputKind.Unknown ->
                localizer.text(StringKeys.nativeChatExecutionInputUpdateApp)
            else -> null
        }

        RoomExecutionInputRequestStatus.Answered -> answered(request, localizer)

        // A credential request that expires gets its own stale note; every other kind shares the
        // generic expired text.
        RoomExecutionInputRequestStatus.Expired -> localizer.text(
            if (request.kind == ExecutionInputKind.Credential) {
                StringKeys.chatExecutionInputCredentialStale
            } else {
                StringKeys.chatExecutionInputExpired
            },
        )

        // A status this build does not know renders nothing.
        is RoomExecutionInputRequestStatus.Unknown -> null
    }

    /**
     * A pending credential request's note: none when the request can be
     * filled, "update the app" for a session payload or an unknown kind,
     * otherwise "invalid request".
     */
    private fun credentialNote(
        credential: ExecutionCredentialRequest?,
        localizer: Localizer,
    ): String? {
        val kind = credential?.kind
        return when {
            // This is checked first, so a credential that ExecutionCredentialDraft.supported
            // accepts gets no note, even when its kind matches the next branch.
            credential != null && ExecutionCredentialDraft.supported(credential) -> null

            // A null credential has a null kind and falls through to "invalid request".
            kind == ExecutionCredentialKind.SessionPayload || kind is ExecutionCredentialKind.Unknown ->
                localizer.text(StringKeys.nativeChatExecutionInputUpdateApp)

            else -> localizer.text(StringKeys.chatExecutionInputCredentialInvalid)
        }
    }

    /**
     * The receipt for an answered request. A choice is named by its approval
     * label; without one, the answer text or the joined answers are shown,
     * falling back to a generic "answered".
     */
    private fun answered(request: RoomExecutionInputRequest, localizer: Localizer): String {
        val answer = request.answer
        // Screen is checked before the answer is read, so its receipt never names an answer.
        if (request.kind == ExecutionInputKind.Screen) {
            return localizer.text(StringKeys.chatExecutionInputScreenClosed)
        }

        // A credential receipt names the action that was taken for the site.
        if (request.kind == ExecutionInputKind.Credential) {
            return localizer.text(
                credentialAnswered(request),
                mapOf("site" to (request.credential?.site ?: "")),
            )
        }

        // Only choices listed in APPROVAL get a label. Any other choice yields null and falls
        // through to the text or answers below.
        val label = when (val choice = answer?.choice) {
            null -> null
            else -> APPROVAL.firstOrNull { it.first == choice }?.second?.let { localizer.text(it) }
        }
        if (label != null) {
            return localizer.text(
                StringKeys.chatExecutionInputAnsweredWith,
                mapOf("answer" to label),
            )
        }

        // Text wins over answers. For example, answers ["A", "B"] with no text render as "A, B".
        val names = answer?.text ?: answer?.answers?.joinToString(", ")
        return names
            ?.let { localizer.text(StringKeys.chatExecutionInputAnsweredWith, mapOf("answer" to it)) }
            ?: localizer.text(StringKeys.chatExecutionInputAnswered)
    }

    /**
     * The receipt key for an answered credential request: declined, saved
     * (save-login or password), secret saved, or sent.
     */
    private fun credentialAnswered(request: RoomExecutionInputRequest): StringKey {
        val answer = request.answer
        return when {
            // Declined is checked first, so it wins over every credential kind.
            answer?.declined == true -> StringKeys.chatExecutionInputCredentialDeclined
            request.credential?.kind == ExecutionCredentialKind.SaveLogin ||
                request.credential?.kind == ExecutionCredentialKind.Password ->
                StringKeys.chatExecutionInputCredentialSaved
            request.credential?.kind == ExecutionCredentialKind.Secret ->
                StringKeys.chatExecutionInputSecretSaved
            else -> StringKeys.chatExecutionInputCredentialSent
        }
    }

}

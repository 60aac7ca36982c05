package life.lifeos.feature.tasks.proposal

import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.RoomTask
import life.lifeos.core.contracts.TaskProposal
import life.lifeos.core.contracts.TaskProposalStatus
import life.lifeos.core.featurekit.message
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.tasks.TaskScope
import life.lifeos.feature.tasks.TasksServices
import life.lifeos.feature.tasks.rules.ProposalAttemptFormat
import life.lifeos.feature.tasks.rules.ProposalFailure
import life.lifeos.feature.tasks.rules.ProposalJournal
import life.lifeos.feature.tasks.rules.ProposalPanel
import life.lifeos.feature.tasks.rules.ProposalRefused
import life.lifeos.feature.tasks.rules.ProposalRules

/** UI state for a task's proposal panel. */
class TaskProposalModel(
    private val task: TaskScope,
    private val services: TasksServices,
    work: CoroutineScope,
) {
    data class State(
        /** The instruction being authored. */
        val instruction: String = "",
        /** The question last sent. */
        val question: String? = null,
        val proposal: TaskProposal? = null,
        /** Already-localized failure copy for the panel. */
        val failure: String? = null,
        /** A submit is in flight. */
        val busy: Boolean = false,
        /** The answer was just copied. */
        val copied: Boolean = false,
        /** The server allows proposing for this task. */
        val canPropose: Boolean = false,
    ) {
        /** The panel state derived from this state. */
        val panel: ProposalPanel get() = ProposalPanel.of(canPropose, proposal, failure != null)
    }

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    private val polling = ProposalPolling(work = work, sleeper = services.sleeper)
    /**
     * These fields are attached to every warning and failure report from this model.
     */
    private val fields: Map<String, String> = mapOf("execution" to task.executionId)
    private var journal: ProposalJournal? = null

    private var adopted = false
    private var serverProposalId: String? = null
    private var reading = false

    fun edit(instruction: String) {
        // Bound whatever is typed to the attempt format.
        mutableState.update { it.copy(instruction = ProposalAttemptFormat.clamp(instruction)) }
    }

    /**
     * Adopt the latest [roomTask]: the panel state, and — on first arrival, or when the server's
     * proposal changed — the tracking to recover. Re-emissions of the same proposal, or any while
     * a submit is in flight, only reschedule polling.
     */
    suspend fun adopt(roomTask: RoomTask) {
        mutableState.update { it.copy(canPropose = roomTask.canPropose) }
        // The journal is created on the first adopt only. Until then, submit and startNew report a
        // missing journal instead of proceeding.
        if (journal == null) journal = services.proposalJournal(task)
        val serverId = roomTask.proposal?.id
        // Skip the reset when this proposal was already adopted, or while a submit is in flight,
        // so a room re-emission cannot overwrite the submit's result. Polling is still
        // rescheduled.
        if ((adopted && serverProposalId == serverId) || state.value.busy) {
            schedulePolling()
            return
        }
        adopted = true
        serverProposalId = serverId
        mutableState.update { it.copy(proposal = roomTask.proposal, failure = null, copied = false) }
        if (ProposalRules.isPending(roomTask.proposal) || hasSavedAttempt()) recover()
        schedulePolling()
    }

    /**
     * Rebuild tracking from the journal or the server's pending proposal. A missing proposal
     * shows the not-found copy with the text kept.
     */
    suspend fun recover() {
        // Polling and adopt can both call recover. A second call while one is running returns at
        // once, and finally clears the flag on every exit, including the early return below.
        if (reading) return
        reading = true
        try {
            val saved = journal?.read()
            // Without a saved attempt or a usable server proposal, there is nothing to recover.
            val key = ProposalRules.recoveryKey(saved, state.value.proposal) ?: return
            val found = services.api.proposal(task, key)
            // The journal is dropped only when there was a saved record and the server reports a
            // status that releases it.
            if (found != null && saved != null && ProposalRules.releasesJournal(found.status)) {
                journal?.clear()
            }
            val missing = if (found == null) {
                services.localizer.text(StringKeys.conversationProposalActionsNotFound)
            } else {
                null
            }
            // A terminal proposal confirmed by the server clears the instruction.
            mutableState.update {
                it.copy(
                    instruction = if (found != null && ProposalRules.releasesJournal(found.status)) {
                        ""
                    } else {
                        // A saved attempt's instruction takes precedence over whatever is
                        // currently typed.
                        saved?.instruction ?: it.instruction
                    },
                    question = saved?.instruction ?: it.question,
                    proposal = found,
                    failure = missing,
                )
            }
            schedulePolling()
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            // Surface it in the panel.
            mutableState.update { it.copy(failure = describe(cause, "task_proposal_recover_failed")) }
        } finally {
            reading = false
        }
    }

    /**
     * Ask the server to draft a proposal for the typed instruction.
     */
    suspend fun submit(reuse: Boolean = false) {
        val current = state.value
        val instruction = current.instruction.trim()
        // A second tap while busy, a disallowed task, or whitespace-only text does nothing.
        if (current.busy || !current.canPropose || instruction.isEmpty()) return
        if (!services.aiConsent.ensure()) return // denied: nothing leaves the device
        val journalNow = journal ?: run {
            missingJournal("submit")
            return
        }
        val attempt = try {
            ProposalRules.attempt(journalNow, instruction, reuse) {
                // The factory yields a fresh lowercase UUID string each time it is called.
                UUID.randomUUID().toString().lowercase()
            }
        } catch (refused: ProposalRefused) {
            mutableState.update { it.copy(failure = describe(refused, "task_proposal_journal_failed")) }
            return
        }
        // busy is set before the network call so adopt and further submits hold off until it
        // completes.
        mutableState.update { it.copy(question = attempt.instruction, failure = null, busy = true) }
        try {
            val result = services.api.propose(task, attempt)
            // The journal is cleared before the state update, so a terminal result leaves nothing
            // to recover.
            if (ProposalRules.releasesJournal(result.status)) journalNow.clear()
            // A failed creation keeps the instruction for another try.
            mutableState.update {
                it.copy(
                    instruction = if (result.status == TaskProposalStatus.Failed) attempt.instruction else "",
                    proposal = result,
                )
            }
            schedulePolling()
        } catch (cause: CancellationException) {
            throw cause
        } catch (refused: ProposalRefused) {
            // A storage refusal is an outcome, not a crash: panel copy, no failure report.
            mutableState.update { it.copy(failure = describe(refused, "task_proposal_journal_failed")) }
        } catch (cause: Exception) {
            val reason = describe(cause, "task_proposal_submit_failed")
            mutableState.update {
                it.copy(
                    failure = services.localizer.text(
                        StringKeys.conversationProposalActionsSubmitFailed,
                        mapOf("reason" to reason),
                    ),
                )
            }
        } finally {
            // busy is reset on every exit, including cancellation and refusals.
            mutableState.update { it.copy(busy = false) }
        }
    }

    /**
     * Resend the kept instruction as a fresh attempt.
     */
    suspend fun resend() {
        // submit runs only if the reset succeeded. It then reads the instruction that startNew
        // kept.
        if (startNew(state.value.instruction)) submit()
    }

    /**
     * Put an empty authoring state back, keeping [keeping] as the instruction.
     * Returns true only on that reset.
     */
    fun startNew(keeping: String = ""): Boolean {
        val journalNow = journal ?: run {
            missingJournal("start_new")
            return false
        }
        try {
            // If prepareNew refuses, the state is left untouched apart from the failure copy.
            ProposalRules.prepareNew(journalNow, state.value.proposal)
        } catch (refused: ProposalRefused) {
            mutableState.update { it.copy(failure = describe(refused, "task_proposal_journal_failed")) }
            return false
        }
        mutableState.update {
            it.copy(instruction = keeping, proposal = null, failure = null, copied = false)
        }
        return true
    }

    /** Flash the panel affordance after a copy. */
    fun markCopied() {
        mutableState.update { it.copy(copied = true) }
    }

    /**
     * Seed this room's composer with the proposal's text and open the conversation so the
     * user can tweak it before sending. If the append is refused, the panel shows why instead.
     */
    fun refine() {
        val answer = state.value.proposal?.text ?: return
        // A refused append shows the copy and skips navigation.
        if (!services.drafts.append(answer, task.roomId)) {
            mutableState.update {
                it.copy(failure = services.localizer.text(StringKeys.conversationTaskProposalDraftUnavailable))
            }
            return
        }
        services.navigator?.push(ConversationRoute(task.roomId))
    }

    /** Stop polling. */
    fun halt() = polling.halt()

    private fun missingJournal(step: String) {
        services.reporter.logger.warning("task_proposal_journal_missing", fields + ("step" to step))
        mutableState.update {
            it.copy(failure = services.localizer.text(ProposalFailure.Storage.textKey))
        }
    }

    private fun hasSavedAttempt(): Boolean = try {
        // A null read means no attempt is saved.
        journal?.read() != null
    } catch (refused: ProposalRefused) {
        // An unreadable record counts as pending work so recovery runs.
        true
    }

    /** Poll only while a proposal is pending. */
    private fun schedulePolling() {
        // When nothing is pending, polling stops. Otherwise the condition is rechecked on each
        // poll against the latest state.
        if (!ProposalRules.isPending(state.value.proposal)) return polling.halt()
        polling.begin({ ProposalRules.isPending(state.value.proposal) }) { recover() }
    }

    /**
     * Failure copy for the panel. A typed refusal is logged as a warning and shown as its own
     * localized explanation; anything else is reported as a failure.
     */
    private fun describe(cause: Exception, event: String): String {
        if (cause is ProposalRefused) {
            services.reporter.logger.warning(event, fields + ("reason" to cause.failure.name))
            return services.localizer.text(cause.failure.textKey)
        }
        // Other exceptions go through the reporter, and the panel shows the localized message for
        // that report.
        return services.localizer.message(services.reporter.failed(event, cause, fields))
    }
}

/*
 * Drives one room's launch form through a single StateFlow of State, which holds the draft, its
 * violations, a busy flag, a failure message and the journaled attempts. submit validates the
 * draft, derives an intent key and passes the request body to send. retry and discard act on
 * attempts already in the journal. send records the body in the journal before calling the API. On
 * acceptance, or on a failure that DeliveryVerdict reports as a refusal, settle releases the
 * intent and drops the journal entry. Any other failure leaves the attempt in the journal so it
 * can be retried.
 */
package life.lifeos.feature.studio.model

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.CreateMediaJob
import life.lifeos.core.contracts.MediaModelOption
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.DeliveryVerdict
import life.lifeos.feature.studio.StudioServices

/**
 * One room's launch surface: the form state every room shares — fields,
 * validation, the in-flight journal, delivery. The room only supplies the
 * delegate behavior ([LaunchTarget]) that differs. [LaunchJournal.Full] from the
 * journal is owned here: it halts the launch visibly instead of
 * silently discarding it.
 */
class LaunchForm(
    private val services: StudioServices,
    private val journal: LaunchJournal,
    private val room: LaunchTarget,
    start: GenerationDraft = GenerationDraft.starting(room.kind, room.capability),
) {
    /**
     * Immutable snapshot; attempts holds only journal entries whose kind matches the draft's kind.
     */
    data class State(
        val draft: GenerationDraft,
        val violations: GenerationDraft.Violations = GenerationDraft.Violations(),
        val busy: Boolean = false,
        val failure: String? = null,
        val attempts: List<CreateMediaJob> = emptyList(),
        val accepted: Boolean = false,
    )

    val ratios: List<String> = room.capability.aspectRatios

    /**
     * Empty unless at least two options are available. For example, three choosable models with
     * two available yields all three, while only one available yields an empty list.
     */
    val models: List<MediaModelOption> =
        room.capability.choosable(room.kind).takeIf { it.count { model -> model.available } > 1 }
            .orEmpty()

    /**
     * A start draft with no model takes the first available option. When models is empty, the
     * model stays null.
     */
    private val _state = MutableStateFlow(
        State(
            draft = start.copy(model = start.model ?: models.firstOrNull { it.available }?.id),
            attempts = journal.attempts(room.id).filter { it.kind == room.kind },
        ),
    )
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * Typing a prompt clears only the missing-prompt flag; every other violation is left as it
     * was.
     */
    fun setPrompt(value: String) = _state.update {
        it.copy(draft = it.draft.copy(prompt = value), violations = it.violations.copy(promptMissing = false))
    }

    fun setAspect(value: String) = edit { it.copy(aspect = value) }

    fun setModel(value: String?) = edit { it.copy(model = value) }

    /**
     * Editing the duration clears only the duration-limit violation.
     */
    fun setDuration(value: String) = _state.update {
        it.copy(draft = it.draft.copy(duration = value), violations = it.violations.copy(durationLimit = null))
    }

    /**
     * The busy check reads a snapshot taken before any suspension. Violations are published before
     * the early return, so the form shows why nothing was sent.
     */
    suspend fun submit() {
        val current = _state.value
        if (current.busy) return
        val violations = current.draft.check(room.capability)
        _state.update { it.copy(violations = violations) }
        if (violations.any) return
        val key = current.draft.intent(room.id)
        send(current.draft.body(room.id, services.intents.key(SCOPE, key)), key)
    }

    /** Re-sends a journaled attempt under the same identity. */
    suspend fun retry(attempt: CreateMediaJob) {
        if (_state.value.busy) return
        // Re-sends the stored body unchanged. The key is rebuilt from it through
        // GenerationDraft.of, the same derivation discard uses.
        send(attempt, GenerationDraft.of(attempt).intent(room.id))
    }

    /**
     * The visible terminal answer for a launch the user no longer
     * wants: releases the owned intent and drops the journal entry.
     */
    fun discard(attempt: CreateMediaJob) {
        val key = GenerationDraft.of(attempt).intent(room.id)
        services.intents.settle(SCOPE, key)
        journal.remove(room.id, attempt.clientRequestId)
        refreshAttempts()
    }

    private suspend fun send(body: CreateMediaJob, key: String) {
        // Without consent the request is never journaled and no state changes.
        if (!services.aiConsent.ensure()) return
        try {
            // Journaling happens before the network call, so a failure that is not a refusal
            // leaves a retryable attempt behind.
            journal.record(body)
        } catch (full: LaunchJournal.Full) {
            services.logger.warning("studio_journal_full", mapOf("limit" to "20"))
            _state.update { it.copy(failure = services.localizer.text(StringKeys.nativeStudioPendingTooMany)) }
            return
        }
        // Busy is set only after journaling succeeds, so a full journal never leaves the form
        // stuck busy.
        _state.update { it.copy(busy = true, failure = null) }
        try {
            val job = services.api.create(body)
            settle(body, key)
            room.onAccepted(job, _state.value.draft)
            _state.update { it.copy(accepted = true) }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            val failure = services.failed(
                "studio_launch_failed",
                error,
                mapOf("kind" to body.kind.raw),
            )
            // A failure that services.failed classifies as a cancellation shows no message. The
            // finally block still clears busy and reloads attempts.
            if (failure.isCancellation) return
            refused(failure, body, key)
        } finally {
            _state.update { it.copy(busy = false) }
            refreshAttempts()
        }
    }

    private fun refused(failure: ApiError, body: CreateMediaJob, key: String) {
        // Only refusals release the intent and the journal entry. Other failures keep both so
        // retry can reuse the same identity.
        if (DeliveryVerdict.refusalCode(failure) != null) {
            settle(body, key)
        }
        _state.update { it.copy(failure = startFailureText(failure)) }
    }

    private fun startFailureText(failure: ApiError): String {
        val l = services.localizer
        // Three known codes get dedicated texts; any other code falls back to the generic
        // localized message.
        return when (failure.code) {
            "media_owner_required" -> l.text(StringKeys.studioStartOwnerOnly)
            "capability_unavailable" -> l.text(StringKeys.studioStartUnavailable)
            "request_conflict" -> l.text(StringKeys.studioStartConflict)
            else -> l.message(failure)
        }
    }

    private fun settle(body: CreateMediaJob, key: String) {
        services.intents.settle(SCOPE, key)
        journal.remove(room.id, body.clientRequestId)
    }

    /**
     * Filters by the draft's current kind, whereas construction filtered by room.kind.
     */
    private fun refreshAttempts() = _state.update { current ->
        current.copy(attempts = journal.attempts(room.id).filter { it.kind == current.draft.kind })
    }

    /**
     * Unlike setPrompt and setDuration, leaves violations untouched.
     */
    private fun edit(change: (GenerationDraft) -> GenerationDraft) =
        _state.update { it.copy(draft = change(it.draft)) }

    private companion object {
        const val SCOPE = "studio.launch"
    }
}

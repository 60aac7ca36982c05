/*
 * Drives a skill content editor through a State published as a StateFlow. load fetches the catalog
 * and detail for a room, change edits the text, and save or retry hand a SkillEditIntent to
 * perform, which runs the command and folds its outcome back into State. The intent is written to
 * SkillPendingEdits before sending and read back on every load, so an edit with an unknown outcome
 * comes back as unconfirmed and can be checked or resent. A generation counter and the captured
 * account id make load and perform drop results that arrive after reset, a newer load or an
 * account switch.
 */
package life.lifeos.feature.skills

import java.util.concurrent.CancellationException

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.NativeSkillDetail
import life.lifeos.core.contracts.NativeSkillEditArguments
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.SkillsRoute
import life.lifeos.core.network.ApiError
import life.lifeos.feature.skills.rules.SkillOwnership

/**
 * Editor for one skill's content: loads the detail, tracks the edited text and sends the
 * edit through [SkillEditCommand], keeping a pending edit persisted until its outcome is known.
 */
class SkillEditorModel(private val skillId: String, private val store: SkillsCatalogStore) {
    private val services = store.services
    private val command = SkillEditCommand(services)
    private val persisted = SkillPendingEdits(services, skillId)
    internal val mutableState = MutableStateFlow(State())
    /**
     * roomId and revision are set only by a successful load, and save returns without doing
     * anything while either is null.
     */
    private var roomId: String? = null
    private var revision: String? = null
    private var pending: SkillEditIntent? = null
    /**
     * Bumped by load and reset, and compared after each suspension so a stale result is dropped.
     */
    private var generation: Int = 0

    val state: StateFlow<State> = mutableState.asStateFlow()

    data class State(
        val loading: Boolean = true,
        val detail: NativeSkillDetail? = null,
        val content: String = "",
        val sending: Boolean = false,
        val failure: ApiError? = null,
        val unconfirmed: Boolean = false,
        val saved: Boolean = false,
        val receiptAvailable: Boolean = true,
    ) {
        val needsReopen: Boolean
            get() = SkillEditFailure.needsReopen(failure)

        /** Read-only when the skill isn't writable or its release is owned elsewhere. */
        val viewOnly: Boolean
            get() = detail?.skill?.let { !SkillOwnership.writable(it) } == true ||
                failure?.code == "skill_release_owned"

        // A null detail makes the truncated comparison false, so nothing is editable until a load
        // succeeds with untruncated content.
        val editable: Boolean
            get() =
                !loading && !sending && !unconfirmed && !saved && !viewOnly &&
                    detail?.content?.truncated == false && !needsReopen

        // Any failure blocks saving, and change clears the failure, so typing after an error
        // re-enables save.
        val canSave: Boolean
            get() = editable && failure == null && content.isNotBlank()

        val canRetry: Boolean
            get() = !loading && !sending && failure?.mayOfferRetry == true
    }

    suspend fun show() {
        // Reloads after a successful save so the editor shows the new content and revision.
        if (state.value.detail != null && !state.value.saved) return
        load()
    }

    /** Reloads unless an edit is pending or being sent. */
    suspend fun reopen() {
        if (pending == null && !state.value.sending) load()
    }

    fun dismissed() {
        // Resets only after a save, so an unsaved draft survives dismissal.
        if (state.value.saved) mutableState.value = State()
    }

    fun change(content: String) {
        if (state.value.editable) mutableState.update { it.copy(content = content, failure = null) }
    }

    /** Opens the skills catalog. */
    fun openCatalog() {
        services.navigator?.show(SkillsRoute, RoutePresentation.Push)
    }

    suspend fun save() {
        val current = state.value.takeIf { it.canSave } ?: return
        val skill = current.detail ?: return
        val room = roomId ?: return
        val intent = SkillEditIntent(
            roomId = room,
            edit = NativeSkillEditArguments(
                content = current.content,
                expectedContentSha256 = skill.content.sha256,
                expectedRevision = revision ?: return,
                skillId = skillId,
            ),
        )
        // The intent is recorded in memory and in storage before sending, so an interrupted send
        // can be recovered by the next load.
        pending = intent
        persisted.save(intent)
        perform { command.save(intent) }
    }

    /** Resends a pending edit, reloads when nothing was loaded, or saves again otherwise. */
    suspend fun retry() {
        val current = state.value
        if (!current.canRetry) return
        val recovery = pending
        if (recovery != null) {
            // Resend the same pending intent.
            perform { command.save(recovery) }
            return
        }
        // No detail means the last load failed, so retry reloads instead of saving.
        if (current.detail == null) {
            load()
            return
        }
        // Clears the retryable failure first, because canSave is false while any failure is set.
        mutableState.update { it.copy(failure = null) }
        save()
    }

    /** Checks the outcome of a pending edit. */
    suspend fun check() {
        val recovery = pending ?: return
        // Skipped while a send is running, so two commands never overlap.
        if (!state.value.sending) perform { command.check(recovery) }
    }

    private suspend fun load() {
        generation += 1
        val current = generation
        val account = services.intents.accountId
        mutableState.update { it.copy(loading = true, failure = null, saved = false) }
        try {
            // A stored intent is read first, so its room wins over the catalog room and the main
            // room.
            pending = persisted.read()
            val room = pending?.roomId
                ?: store.state.value.catalog?.roomId
                ?: services.messenger.mainRoom().room.id
            val catalog = services.api.catalog(room)
            // With no pending edit, a catalog that disallows updates becomes a refusal, which the
            // catch below reports as a load failure. With a pending edit the check is skipped, so
            // recovery can still finish.
            if (pending == null && !catalog.byteActions.update) {
                throw settingRefusal(
                    "native_skill_action",
                    "reason" to (catalog.byteActions.reason ?: "native_command_unavailable"),
                )
            }
            val detail = services.api.detail(room, skillId)
            // Drop results from a superseded load or another account.
            if (current != generation || account != services.intents.accountId) return
            roomId = room
            revision = catalog.mutationRevision
            // Truncated content is not editable, and the refusal tells the user why.
            val refusal = if (detail.content.truncated) settingRefusal("skill_content_too_large") else null
            if (refusal != null) {
                services.logger.warning(
                    "skill_edit_unavailable",
                    mapOf("skill" to skillId, "reason" to refusal.failure.code),
                )
            }
            val recovered = pending
            // A recovered intent shows its own text rather than the server's, with a
            // runtime_outcome_uncertain failure until check or retry resolves it.
            mutableState.value = State(
                loading = false,
                detail = detail,
                content = recovered?.edit?.content ?: detail.content.text,
                failure = if (recovered != null) SkillEditFailure.of("runtime_outcome_uncertain") else refusal,
                unconfirmed = recovered != null,
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it is not reported as a load failure.
            throw e
        } catch (e: Exception) {
            if (current != generation || account != services.intents.accountId) return
            val failure = services.failed("skill_edit_load_failed", e, mapOf("skill" to skillId))
            mutableState.update {
                // receiptAvailable stays true only when a pending intent exists. A decoding error
                // is also marked unconfirmed, since the response may have been partly handled.
                it.copy(
                    loading = false,
                    detail = null,
                    content = pending?.edit?.content ?: "",
                    failure = failure,
                    unconfirmed = pending != null || failure is ApiError.Decoding,
                    receiptAvailable = pending != null,
                )
            }
        }
    }

    private suspend fun perform(action: suspend () -> SkillEditOutcome) {
        val captured = generation
        val account = services.intents.accountId
        mutableState.update { it.copy(sending = true, failure = null) }
        // Once the command starts, the outcome is applied even if the caller's scope is cancelled,
        // so storage and state stay in step with the send.
        withContext(NonCancellable) {
            val outcome = action()
            if (generation != captured || account != services.intents.accountId) return@withContext
            when (outcome) {
                is SkillEditOutcome.Saved -> {
                    pending = null
                    persisted.clear()
                    // Pushes the saved result into the catalog store so the catalog reflects the
                    // edit.
                    store.edited(outcome.result)
                    mutableState.update { it.copy(sending = false, unconfirmed = false, saved = true) }
                }
                is SkillEditOutcome.Refused -> {
                    // A refused edit is not retried; drop the pending intent.
                    pending = null
                    persisted.clear()
                    mutableState.update { it.copy(sending = false, failure = outcome.error, unconfirmed = false) }
                }
                is SkillEditOutcome.Unconfirmed ->
                    mutableState.update { it.copy(sending = false, failure = outcome.error, unconfirmed = true) }
            }
        }
    }

    /**
     * Bumping the generation makes any in-flight load or perform discard its result. Stored
     * pending edits are left in place for the next load to recover.
     */
    fun reset() {
        generation += 1
        pending = null
        roomId = null
        revision = null
        mutableState.value = State()
    }
}

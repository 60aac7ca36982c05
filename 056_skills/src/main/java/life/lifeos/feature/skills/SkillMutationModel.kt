/*
 * Runs one skill write at a time (install, remove, approve or reject a proposal) and publishes its
 * progress as a StateFlow. start checks that the loaded catalog allows the action, builds an
 * intent carrying the catalog's mutation revision, stores it, and then hands it to perform. A
 * saved or refused outcome clears the stored intent. An unconfirmed one keeps it, so check can ask
 * about it again and restore can reload it later. reset bumps a generation counter, so outcomes
 * from commands already running are ignored.
 */
package life.lifeos.feature.skills

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.NativeChatCommandResult
import life.lifeos.core.contracts.NativeSkillProposalAction
import life.lifeos.core.featurekit.commands.NativeCommandFailure
import life.lifeos.core.featurekit.commands.NativeCommandOutcome
import life.lifeos.core.network.ApiError
import life.lifeos.feature.skills.rules.SkillOwnership

class SkillMutationModel(
    private val store: SkillsCatalogStore,
) {
    data class State(
        val sending: Boolean = false,
        val unconfirmed: Boolean = false,
        val failure: ApiError? = null,
        val result: NativeChatCommandResult? = null,
        val proposalId: String? = null,
    ) {
        val applied: Boolean get() = result != null
        /**
         * While a write is in flight or its outcome is unknown, new writes, restore and clear all
         * do nothing.
         */
        val locked: Boolean get() = sending || unconfirmed
        /**
         * Returns the error only for the proposal that was written, and never while the outcome is
         * still unconfirmed.
         */
        fun refusal(id: String): ApiError? =
            failure.takeIf { !unconfirmed && proposalId == id }
    }

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()
    private val command = SkillWriteCommand(store.services)
    private val storage = SkillPendingWrites(store.services)
    private var pending: SkillWriteIntent? = null
    /**
     * perform compares this counter after its command returns, to tell whether reset ran in the
     * meantime.
     */
    private var generation = 0

    val receiptAvailable: Boolean get() = pending != null
    val installIdentifier: String?
        get() {
            // Only an install intent yields an identifier; a pending remove or proposal write
            // gives null.
            val intent = pending?.takeIf { it.commandId == "skills.install" } ?: return null
            return (intent.arguments?.get("identifier") as? JsonPrimitive)?.content
        }

    fun restore() {
        if (state.value.locked) return
        try {
            // If nothing is stored, the state is left as it was. A stored write counts as sent
            // with an unknown outcome, because its result was never recorded.
            pending = storage.read() ?: return
            mutableState.value = State(
                unconfirmed = true,
                failure = NativeCommandFailure.of("runtime_outcome_uncertain"),
                proposalId = pending?.proposalId,
            )
        } catch (failure: ApiError) {
            store.services.failed("skill_pending_restore_failed", failure)
            // The stored write could not be read back, so stay locked as unconfirmed.
            mutableState.value = State(unconfirmed = true, failure = failure)
        }
    }

    fun clear() {
        if (!state.value.locked) mutableState.value = State()
    }

    suspend fun install(identifier: String) = start("install", "identifier", identifier.trim())

    suspend fun remove(skillId: String) = start("remove", "skillId", skillId)

    suspend fun approve(proposalId: String) = start("proposal.approve", "proposalId", proposalId)

    suspend fun reject(proposalId: String) = start("proposal.reject", "proposalId", proposalId)

    suspend fun check() {
        val intent = pending ?: return
        // A check is skipped while a command is running, and the pending intent stays for a later
        // call.
        if (state.value.sending) return
        perform(intent) { command.check(intent) }
    }

    private suspend fun start(action: String, field: String, value: String) {
        val catalog = store.state.value.catalog ?: return
        if (state.value.locked || store.state.value.togglingId != null || value.isBlank()) return
        // Remove needs removal enabled and an existing writable skill. Approve needs a pending
        // proposal with a known action. Reject needs only that the proposal is pending.
        val allowed = when (action) {
            "remove" -> catalog.byteActions.remove &&
                catalog.items.any { it.id == value && SkillOwnership.writable(it) }
            "install" -> catalog.byteActions.install
            "proposal.approve" ->
                catalog.pending.any { it.id == value && it.action !is NativeSkillProposalAction.Unknown }
            else -> catalog.pending.any { it.id == value }
        }
        if (!allowed) return
        val arguments = JsonObject(
            mapOf(
                field to JsonPrimitive(value),
                "expectedRevision" to JsonPrimitive(catalog.mutationRevision),
            )
        )
        val intent = SkillWriteIntent(catalog.roomId, "skills.$action", arguments)
        pending = intent
        // The intent is stored before sending, so an interrupted command leaves a record that
        // restore reloads as unconfirmed.
        storage.save(intent)
        perform(intent) { command.save(intent) }
    }

    private suspend fun perform(
        intent: SkillWriteIntent,
        runCommand: suspend () -> NativeCommandOutcome,
    ) {
        val current = generation
        val account = store.services.defaults.accountId
        mutableState.update { it.copy(sending = true, failure = null, result = null, proposalId = intent.proposalId) }
        // The command finishes and its outcome is applied even if the caller is cancelled, which
        // keeps the in-memory pending intent and storage in step.
        withContext(NonCancellable) {
            val outcome = runCommand()
            // An outcome from before a reset, or from an account that has since changed, is
            // dropped without touching state or storage.
            if (current != generation || account != store.services.defaults.accountId) return@withContext
            when (outcome) {
                is NativeCommandOutcome.Saved -> {
                    pending = null
                    storage.clear()
                    store.changed(outcome.result)
                    mutableState.value = State(result = outcome.result)
                    store.reload()
                }

                is NativeCommandOutcome.Refused -> {
                    pending = null
                    storage.clear()
                    mutableState.value = State(failure = outcome.error, proposalId = intent.proposalId)
                    if (SkillEditFailure.needsReopen(outcome.error)) store.reload()
                }

                is NativeCommandOutcome.Unconfirmed ->
                    mutableState.value = State(
                        unconfirmed = true,
                        failure = outcome.error,
                        proposalId = intent.proposalId,
                    )
            }
        }
    }

    /**
     * Storage is not cleared here, so a stored write can still be picked up by restore.
     */
    fun reset() {
        generation += 1
        pending = null
        mutableState.value = State()
    }
}

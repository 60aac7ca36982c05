/*
 * Runs the onboarding transfer step: the user picks a source, the memory import submits it, and
 * the resulting request id is confirmed with the server through `services.api.transfer`. The
 * journal stores the source and any pending request id, so `open()` can restore the choice and
 * resend an interrupted confirmation. A success hands the new state to the session and resets the
 * model. Once `shown()` has been called, `followStage()` opens the main chat as soon as the stage
 * leaves Transfer.
 */
package life.lifeos.feature.onboarding

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.OnboardingStage
import life.lifeos.core.contracts.OnboardingState
import life.lifeos.core.contracts.OnboardingTransfer
import life.lifeos.core.contracts.OnboardingTransferImported
import life.lifeos.core.contracts.OnboardingTransferSource
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.network.ApiError

/** The model behind the onboarding transfer step; outcomes arrive in [State]. */
class TransferModel(private val services: OnboardingServices) {

 private val mutable = MutableStateFlow(State())

 private val journal = TransferJournal(services.defaults, services.logger)
 /**
  * Incremented by `clear()`, and `send()` compares it with a snapshot, so a call started in run 3
  * whose result arrives after a reset made it 4 is dropped.
  */
 private var generation = 0

 // Set once the transfer screen was shown; only then does a stage change open the main chat.
 private var shownScreen = false

 // Main room captured before the state is cleared; opened when the stage moves on.
 private var knownRoom: String? = null

 val state: StateFlow<State> = mutable.asStateFlow()
 val memory = MemoryImportModel(services)

 val canSkip: Boolean
 get() = !memory.state.value.busy && !mutable.value.confirming && !mutable.value.skipping

 /**
  * Going back also needs the memory import unlocked and no pending request id, so a started import
  * cannot be abandoned this way.
  */
 val canGoBack: Boolean
 get() = canSkip && !memory.state.value.locked && mutable.value.unconfirmed == null

 suspend fun open() {
 // An empty journal means a fresh start, and a saved request id means a confirmation was
 // interrupted and is sent again.
 val saved = journal.read() ?: return
 val source = OnboardingTransferSource.of(saved.source)

 memory.select(source)
 mutable.update {
 it.copy(source = source, unconfirmed = saved.clientRequestId)
 }

 saved.clientRequestId?.let { confirm(it) }
 }

 fun choose(source: OnboardingTransferSource) {
 // The source stays fixed once chosen, and only `back()` clears it.
 if (mutable.value.source != null) return

 memory.select(source)
 mutable.update { it.copy(source = source, failure = null) }
 }

 fun back() {
 if (!canGoBack) return
 // Clearing the journal keeps `open()` from restoring the source that was just dropped.
 journal.write(null)
 mutable.update { it.copy(source = null, failure = null) }
 }

 suspend fun skip() {
 if (!canSkip) return

 mutable.update { it.copy(skipping = true, skipFailure = null) }

 send(OnboardingTransfer.Skipped) { error ->
 mutable.update { it.copy(skipFailure = error) }
 }

 // Runs on failure too, and after a success it only touches the fresh `State` left by `finish()`.
 mutable.update { it.copy(skipping = false) }
 }

 val locked: Boolean
 get() = memory.state.value.locked || mutable.value.unconfirmed != null

 suspend fun submit() {
 val source = mutable.value.source ?: return
 if (mutable.value.unconfirmed != null) return

 // Records the source before the import starts so a restart can restore it.
 if (!memory.state.value.locked) {
 journal.write(TransferEntry(source.raw))
 }

 memory.submit()
 confirmImported()
 }

 suspend fun check() {
 memory.check()
 confirmImported()
 }

 suspend fun retry() {
 // A pending request id is retried first; otherwise the import is prepared, or submitted again
 // once prepared.
 mutable.value.unconfirmed?.let { confirm(it); return }

 if (!memory.prepared) {
 memory.prepare()
 } else {
 submit()
 }
 }

 fun shown() {
 shownScreen = true
 }

 suspend fun followStage() {
 // This collection keeps running, and it reacts only once per `shown()` call because the flag is
 // reset.
 services.session.state.collect { root ->
    if (root != null && root.stage != OnboardingStage.Transfer && shownScreen) {
    shownScreen = false

    // The room is taken and cleared first, so a later stage change fetches the room instead of
    // reusing it.
    val room = knownRoom
    knownRoom = null

    openMainChat(room)
 }
 }
 }

 fun reset() {
 clear()
 shownScreen = false
 knownRoom = null
 }

 /** Starts a new generation so that late results are ignored. */
 private fun clear() {
 generation++
 memory.reset()
 mutable.value = State()
 }

 private suspend fun confirmImported() {
 memory.state.value.imported?.let { confirm(it) }
 }

 private suspend fun confirm(clientRequestId: String) {
 val source = mutable.value.source ?: return
 // Keeps a second confirmation from starting while one is in flight.
 if (mutable.value.confirming) return

 // The id is journaled before sending, so `open()` can resume if the process dies mid-call.
 journal.write(TransferEntry(source.raw, clientRequestId))
 mutable.update {
 it.copy(confirming = true, unconfirmed = clientRequestId, failure = null)
 }

 send(OnboardingTransferImported(clientRequestId, source)) { error ->
 mutable.update { it.copy(failure = error) }

 // A named refusal drops the imported proof and the pending confirmation.
 if (error.code in NAMED_REFUSALS) {
 // Rewrites the entry with the source only, so a restart will not resend the refused id.
 journal.write(TransferEntry(source.raw))
 memory.forgetImport()

 mutable.update {
    it.copy(unconfirmed = null)
 }
 }
 }

 mutable.update { it.copy(confirming = false) }
 }

 private suspend fun send(transfer: OnboardingTransfer, failed: (ApiError) -> Unit) {
 val run = generation
 val state = try {
 services.api.transfer(transfer)
 } catch (cause: CancellationException) {
 throw cause
 } catch (cause: Exception) {
 // A failure from an earlier generation is ignored, and a stale success is ignored at the end too.
 if (run != generation) return

 val error = ApiError.wrap(cause)
 services.logger.warning("onboarding_transfer_failed", mapOf("reason" to error.logReason))

 failed(error)

 // Stage conflict: the session moved on; refresh it.
 if (error.code == STAGE_CONFLICT) services.session.refresh()
 return
 }
 if (run == generation) finish(state)
 }

 private fun finish(state: OnboardingState) {
 // Capture the main room before clear() resets the memory model.
 knownRoom = memory.mainRoomId

 // The journal is cleared before the reset, and the session receives the new state last.
 journal.write(null)
 clear()

 services.session.accept(state)
 }

 private suspend fun openMainChat(known: String?) {
 // Without a captured room, the room is fetched, and a failed fetch is logged and skips
 // navigation.
 val mainRoomId = known ?: try {
 services.messenger.mainRoom().room.id
 } catch (cause: CancellationException) {
 throw cause
 } catch (cause: Exception) {
 services.logger.warning(
    "onboarding_main_room_failed", mapOf("reason" to ApiError.wrap(cause).logReason)
 )
 return
 }

 services.navigator?.push(ConversationRoute(mainRoomId))
 }

 data class State(
 val source: OnboardingTransferSource? = null,
 val skipping: Boolean = false,
 val confirming: Boolean = false,
 // Request id still awaiting confirmation.
 val unconfirmed: String? = null,
 val failure: ApiError? = null,
 val skipFailure: ApiError? = null
 )

 private companion object {
 const val STAGE_CONFLICT = "onboarding_stage_conflict"

 /**
  * A stage conflict both drops the pending confirmation here and triggers a session refresh in
  * `send()`.
  */
 val NAMED_REFUSALS = setOf(
 "onboarding_transfer_unconfirmed",
 STAGE_CONFLICT
 )
 }
}

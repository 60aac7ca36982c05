/*
 * Runs the onboarding step that imports pasted memory text into the main room. The user picks a
 * source and pastes text, and the text is fitted against the main room's current memory revision
 * before it is saved as a command. MemoryImportModel publishes one StateFlow of State for the UI
 * and keeps the room, revision, pending intent and a generation counter in private fields. prepare
 * must find the room and revision before submit can build a draft. submit stores the draft before
 * sending it, so restore can resume it later and check can retry it; reset bumps the generation so
 * results still in flight are ignored.
 */
package life.lifeos.feature.onboarding

import java.util.concurrent.CancellationException

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

import life.lifeos.core.contracts.NativeChatCommandResultMemoryImport
import life.lifeos.core.contracts.OnboardingTransferSource
import life.lifeos.core.featurekit.commands.NativeCommandOutcome
import life.lifeos.core.featurekit.commands.NativeCommandRuntime
import life.lifeos.core.featurekit.commands.NativeCommandWriter
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.AccountKey

class MemoryImportModel(
  private val services: OnboardingServices,
) {
  data class State(
    val busy: Boolean = false,
    val content: String = "",
    val unconfirmed: Boolean = false,
    val imported: String? = null,
    val trimmed: TransferTrim? = null,
    val separated: Boolean = false,
    val nothingFound: Boolean = false,
    val focusAnswer: Boolean = false,
    val failure: ApiError? = null,
    val failedSaving: Boolean = false,
  ) {
    /**
     * Input is frozen while a call runs, while a save is unconfirmed, or after an import
     * succeeded; select, edit, pasteAgain and submit all return early when this is true.
     */
    val locked: Boolean get() = busy || unconfirmed || imported != null
  }

  private val mutable = MutableStateFlow(State())
  val state: StateFlow<State> = mutable.asStateFlow()
  private val writer = NativeCommandWriter(
    services.api.commands,
    services.intents,
    NativeCommandRuntime(services.sleeper, services.logger),
  )
  private var source: OnboardingTransferSource = OnboardingTransferSource.Claude
  private var room: String? = null
  private var revision: String? = null
  private var pending: MemoryImportIntent? = null
  /**
   * Only reset increments this; prepare and execute capture it before suspending and compare it
   * afterwards.
   */
  private var generation: Int = 0

  val receiptAvailable: Boolean get() = pending != null

  val mainRoomId: String? get() = room

  val prepared: Boolean get() = room != null && revision != null

  fun select(source: OnboardingTransferSource) {
    if (mutable.value.locked) return
    this.source = source
    refit()
  }

  fun edit(content: String) {
    if (mutable.value.locked) return
    mutable.update { it.copy(content = content, separated = false, focusAnswer = false, failure = null) }
    refit()
  }

  suspend fun prepare() {
    if (mutable.value.busy || pending != null) return
    // A shown failure forces a refetch even when room and revision are already known.
    if (room != null && revision != null && mutable.value.failure == null) return
    // When a stored draft exists, even an unreadable one, no fetch happens.
    if (restore()) return
    val current = generation
    val account = services.defaults.accountId
    mutable.update { it.copy(busy = true, failure = null) }
    try {
      val main = services.messenger.mainRoom()
      val memory = services.api.memory(main.room.id)
      // Results are dropped after a reset or an account switch.
      if (current != generation || account != services.defaults.accountId) return
      // A memory revision that belongs to a room other than the main room is reported through
      // failed as a decoding error.
      if (memory.roomId != main.room.id) {
        throw ApiError.Decoding("AgentMemory", "memory_room_mismatch")
      }
      room = main.room.id
      revision = memory.revision
      refit()
    } catch (error: CancellationException) {
      throw error
    } catch (error: Exception) {
      if (current != generation || account != services.defaults.accountId) return
      failed(error)
    } finally {
      // busy is cleared only while this call still matches the current generation and account, so
      // a State replaced by reset is left alone.
      if (current == generation && account == services.defaults.accountId) {
        mutable.update { it.copy(busy = false) }
      }
    }
  }

  suspend fun submit() {
    if (mutable.value.locked || mutable.value.content.isBlank()) return
    // If prepare fails or its result is dropped, room or revision stays null and the next two
    // lines return without any message.
    if (room == null || revision == null) prepare()
    val currentRoom = room ?: return
    val currentRevision = revision ?: return
    // An Empty fit sets nothingFound; any other result that is not Fitted sets separated. Only a
    // Fitted result is saved.
    val fit = TransferFit.of(mark(), mutable.value.content, currentRevision)
    if (fit == TransferFit.Empty) {
      mutable.update { it.copy(nothingFound = true) }
      return
    }
    val prepared = fit as? TransferFit.Fitted ?: run {
      mutable.update { it.copy(separated = true) }
      return
    }
    val next = MemoryImportIntent(MemoryImportDraft(currentRoom, prepared.content, currentRevision))
    // The draft is recorded before the save runs, so restore can find it if the outcome never
    // arrives.
    pending = next
    services.defaults.set(
      Json.encodeToString(MemoryImportDraft.serializer(), next.draft),
      PENDING,
    )
    execute(next) { writer.save(next) }
  }

  suspend fun check() {
    pending?.let { intent ->
      if (!mutable.value.busy) execute(intent) { writer.check(intent) }
    }
  }

  fun forgetImport() {
    mutable.update { it.copy(imported = null) }
  }

  fun pasteAgain() {
    if (mutable.value.locked) return
    mutable.update {
      it.copy(
        content = "",
        separated = false,
        nothingFound = false,
        focusAnswer = true,
        failure = null,
      )
    }
    refit()
  }

  fun reset() {
    generation++
    room = null
    revision = null
    pending = null
    mutable.value = State()
  }

  private suspend fun execute(intent: MemoryImportIntent, action: suspend () -> NativeCommandOutcome) {
    val current = generation
    val account = services.defaults.accountId
    val key = services.intents.key(intent.scope, intent.fingerprint)
    mutable.update { it.copy(busy = true, failure = null) }
    // The action runs under NonCancellable, so cancelling the caller does not interrupt the
    // command itself.
    val outcome = withContext(NonCancellable) { action() }
    // Results are dropped after a reset or an account switch.
    if (current != generation || account != services.defaults.accountId) return
    when (outcome) {
      is NativeCommandOutcome.Saved -> {
        settle()
        (outcome.result as? NativeChatCommandResultMemoryImport)?.let { revision = it.revision }
        mutable.update { it.copy(busy = false, unconfirmed = false, imported = key) }
      }
      is NativeCommandOutcome.Refused -> {
        settle()
        // Clearing room and revision makes the next submit call prepare again.
        room = null
        revision = null
        mutable.update { it.copy(busy = false, unconfirmed = false, failure = outcome.error, failedSaving = true) }
      }
      is NativeCommandOutcome.Unconfirmed -> {
        // pending and the stored draft are kept, and the input stays locked, so check can retry
        // the same intent.
        mutable.update { it.copy(busy = false, unconfirmed = true, failure = outcome.error, failedSaving = true) }
      }
    }
  }

  private fun mark(): String = services.localizer.text(
    StringKeys.onboardingTransferMemoryMark,
    mapOf("source" to source.title),
  )

  private fun refit() {
    val fit = TransferFit.of(mark(), mutable.value.content, revision)
    // trimmed is null unless the fit is Fitted; revision may still be null at this point.
    mutable.update { it.copy(trimmed = (fit as? TransferFit.Fitted)?.trimmed) }
  }

  // Resumes a draft that was stored before its save was confirmed.
  private fun restore(): Boolean {
    val raw = services.defaults.string(PENDING) ?: return false
    try {
      val draft = Json.decodeFromString(MemoryImportDraft.serializer(), raw)
      // A draft is rejected if its room is blank, its content is blank, has leading or trailing
      // whitespace, or is longer than 6,000 characters, or its revision is not 64 lowercase hex
      // characters; for example, content " note" fails the trim check.
      if (
        draft.room.isBlank() ||
        draft.content.isBlank() ||
        draft.content != draft.content.trim() ||
        draft.content.length > CONTENT_LIMIT ||
        !draft.revision.matches(Regex("[0-9a-f]{64}"))
      ) {
        throw SerializationException("memory_pending_draft_invalid")
      }
      pending = MemoryImportIntent(draft)
      room = draft.room
      // Only room is restored, not revision, so prepared stays false while unconfirmed locks the
      // input.
      mutable.update { it.copy(content = draft.content, unconfirmed = true) }
      return true
    } catch (error: SerializationException) {
      // An invalid draft still returns true, so prepare skips the fetch. pending stays null, so
      // check has nothing to retry.
      failed(ApiError.Decoding.of("MemoryImportDraft", error))
      mutable.update { it.copy(unconfirmed = true) }
      return true
    }
  }

  /**
   * Called only after a Saved or Refused outcome.
   */
  private fun settle() {
    pending = null
    services.defaults.set(null as String?, PENDING)
  }

  private fun failed(error: Throwable) {
    val normalized = ApiError.wrap(error)
    services.logger.warning("onboarding_memory_failed", mapOf("reason" to normalized.logReason))
    // failedSaving is false here, which marks the failure as coming from prepare or restore rather
    // than from a save outcome.
    mutable.update { it.copy(failure = normalized, failedSaving = false) }
  }

  private companion object {
    val PENDING = AccountKey.session("onboarding.memory.pending")
    const val CONTENT_LIMIT = 6_000
  }
}

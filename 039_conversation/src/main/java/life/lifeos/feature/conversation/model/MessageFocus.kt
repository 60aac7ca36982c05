package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import life.lifeos.core.contracts.MessageContext
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.message
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.context
import life.lifeos.core.sync.withoutUnseen
import life.lifeos.feature.conversation.logic.ContextWindow

/** The focused-message overlay of a conversation: a small phase machine plus the scroll slot the
 *  pane drains. */
internal class MessageFocus(
  private val roomId: String,
  anchorId: String?,
  private val services: AppServices,
) {
  /**
   * The pending anchor. It is kept through a server load and after a failure so retry() can reload
   * it, and cleared once it is aimed at locally, left, or handed off to a thread.
   */
  private var anchorId: String? = anchorId

  sealed interface Phase {
    data object Live : Phase

    data object Loading : Phase

    data class Context(
      val context: MessageContext,
    ) : Phase

    data class Failed(
      val text: String,
    ) : Phase
  }

  private val mutablePhase = MutableStateFlow<Phase>(Phase.Live)

  val phase: StateFlow<Phase> = mutablePhase.asStateFlow()

  /** The pane drains this to scroll to the anchor row. */
  val slot = FocusSlot()
  val scrollTarget: StateFlow<FocusTarget?> = slot.target

  /**
   * Focuses the pending [anchorId]: a message already in [loaded] is aimed at locally without an
   * extra fetch; otherwise its context is loaded from the server. No-op without an anchor.
   */
  suspend fun resolve(loaded: List<RoomMessage>) {
    val target = anchorId ?: return
    if (loaded.any { it.id == target }) {
      mutablePhase.value = Phase.Live
      // Cleared before aiming, so a later resolve() with the same list does not aim again.
      anchorId = null
      slot.aim(target)
      return
    }
    load(target)
  }

  /** "Jump to message" — focus any message by id, loading its context when it is off screen. */
  suspend fun focus(messageId: String, loaded: List<RoomMessage>) {
    anchorId = messageId
    resolve(loaded)
  }

  /** Reloads the context of the pending anchor, if any. */
  suspend fun retry() {
    anchorId?.let { load(it) }
  }

  /** Leave the focused overlay for the live conversation. */
  fun backToLatest() {
    anchorId = null
    mutablePhase.value = Phase.Live
  }

  /** Replaces a message of the focused window with its updated version. */
  fun apply(message: RoomMessage) {
    val current = mutablePhase.value as? Phase.Context ?: return
    // Updates for messages outside the window are ignored rather than added as new rows.
    if (current.context.messages.none {
        it.id == message.id
      }
    ) return
    val merged = current.context.messages.map { if (it.id == message.id) message else it }
    mutablePhase.value =
      Phase.Context(current.context.copy(messages = merged))
  }

  /** Drops a message from the focused window. */
  fun forget(messageId: String) {
    val current = mutablePhase.value as? Phase.Context ?: return
    // No root is passed because the focused window is not a thread.
    val kept = current.context.messages.withoutUnseen(listOf(messageId), clearedThrough = null)
    // An unchanged window is left as is.
    if (kept != current.context.messages) {
      mutablePhase.value =
        Phase.Context(current.context.copy(messages = kept))
    }
  }

  /** Merges a freshly loaded snapshot into the focused window via [ContextWindow.refreshed]. */
  fun refresh(loaded: List<RoomMessage>) {
    val current = mutablePhase.value as? Phase.Context ?: return
    val merged = ContextWindow.refreshed(current.context.messages, loaded)
    if (merged != current.context.messages) {
      mutablePhase.value =
        Phase.Context(current.context.copy(messages = merged))
    }
  }

  private suspend fun load(messageId: String) {
    // Keep a shown window on screen while a replacement loads; only a cold load (nothing shown
    // yet) shows the spinner.
    if (mutablePhase.value !is Phase.Context) mutablePhase.value = Phase.Loading
    val result =
      try {
        Result.success(services.messenger.context(roomId, messageId))
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        Result.failure(ApiError.wrap(e))
      }
    // A cancelled load is rethrown rather than wrapped, so cancellation never turns into a Failed
    // phase the user sees.
    result.onSuccess { show(it, messageId) }
    // Only one of this and onSuccess runs, since the result holds either a context or an error.
    result.exceptionOrNull()?.let { fail(it.apiError, messageId) }
  }

  private fun show(
    context: MessageContext,
    messageId: String,
  ) {
    // An anchor the context cannot display fails rather than rendering an arbitrary window.
    if (context.anchorMessageId != messageId || context.messages.none { it.id == messageId }) {
      fail(ApiError.Decoding("MessageContext", "anchor_mismatch"), messageId)
      return
    }
    // A thread root equal to the anchor means the anchor is the root itself, so it stays in the
    // overlay.
    if (context.threadRootId != null && context.threadRootId != messageId) {
      // A thread reply opens in its thread instead of the focused overlay.
      mutablePhase.value = Phase.Live
      anchorId = null
      services.navigator?.push(
        ConversationRoute(
          roomId = roomId,
          focusMessageId = messageId,
          threadRootId =
            context.threadRootId,
        ),
      )
      return
    }
    mutablePhase.value = Phase.Context(context)
  }

  private fun fail(
    error: ApiError,
    messageId: String,
  ) {
    mutablePhase.value = Phase.Failed(services.localizer.message(error))
    services.logger.warning(
      "message_context_failed",
      mapOf(
        "room" to roomId,
        "message" to messageId,
        "reason" to error.logReason,
      ),
    )
  }
}

package life.lifeos.feature.conversation.model

import java.util.HashMap
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import life.lifeos.core.contracts.MessageReaction
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.SetMessageReaction
import life.lifeos.feature.conversation.logic.ReactionToggle

/**
 * Serialized optimistic reactions. Gating sends per MESSAGE front to back
 * keeps every send's toggle base genuine, so three quick toggles end on the
 * third value and three quick distinct-emoji adds never drop one.
 */
class ReactionQueue(
    private val send: suspend (String, SetMessageReaction) -> RoomMessage?,
    private val show: (RoomMessage) -> Unit,
    private val failed: (Throwable, String) -> Unit,
    private val scope: CoroutineScope,
) {
    private val turns = HashMap<String, Mutex>()
    private val latest = HashMap<String, RoomMessage>()
    private val waiting = HashMap<String, Int>()
    private val serverMine = HashMap<String, Boolean>()
    private val sameEmojiWaiting = HashMap<String, Int>()

    fun toggle(message: RoomMessage, emoji: MessageReaction) {
        val toggled = ReactionToggle.toggled(message, emoji)
        val key = key(message.id, emoji)
        // Only the first pending toggle for a message and emoji records the base. The state before
        // the chain is the opposite of the optimistic value, and later toggles in the chain must
        // not overwrite it.
        if (key !in serverMine) serverMine[key] = !toggled.mine
        sameEmojiWaiting[key] = (sameEmojiWaiting[key] ?: 0) + 1
        latest[message.id] = toggled.message
        waiting[message.id] = (waiting[message.id] ?: 0) + 1
        show(toggled.message)
        val turn = turns.getOrPut(message.id) { Mutex() }
        scope.launch { turn.withLock { deliver(message.id, SetMessageReaction(emoji, toggled.mine)) } }
    }

    /**
     * One send, called already inside the message's turn. A failed middle
     * toggle must not wipe the reactions its successors painted (the
     * reconciled servings of a successful earlier pass included) — so revert
     * only when nothing else is queued for this emoji on the message, and to
     * the state the server last returned rather than a local flip of the same
     * chain: two different broken optimistic bases can land on the same local
     * bitset.
     */
    private suspend fun deliver(messageId: String, input: SetMessageReaction) {
        val key = key(messageId, input.emoji)
        try {
            val reconciled = send(messageId, input)
            if (reconciled == null) finished(messageId) else {
                // This records the confirmed state, so a later failure in the same chain reverts
                // to it.
                serverMine[key] = input.mine
                // The reconciled message is shown only when it is the last pending send for the
                // message. Otherwise it would erase a newer optimistic paint.
                if (finished(messageId) == 0) settle(reconciled)
            }
        } catch (cancelled: CancellationException) {
            // The count is still decremented before the cancellation is rethrown.
            finished(messageId)
            throw cancelled
        } catch (cause: Exception) {
            finished(messageId)
            // The count still includes this send, because releaseEmoji runs in finally. A value of
            // 1 means no later toggle for this emoji is queued whose paint would be overwritten.
            if (sameEmojiWaiting[key] == 1) serverMine[key]?.let { revert(messageId, input.emoji, it) }
            failed(cause, messageId)
        } finally {
            releaseEmoji(key)
        }
    }

    private fun finished(messageId: String): Int {
        // A missing entry counts as 1, so the result is 0 rather than negative.
        val remaining = (waiting[messageId] ?: 1) - 1
        if (remaining == 0) waiting.remove(messageId) else waiting[messageId] = remaining
        return remaining
    }

    private fun releaseEmoji(key: String) {
        val waitingForEmoji = (sameEmojiWaiting[key] ?: 1) - 1
        if (waitingForEmoji > 0) sameEmojiWaiting[key] = waitingForEmoji else {
            sameEmojiWaiting.remove(key)
            // Once no sends for the key remain, the next toggle captures a fresh base.
            serverMine.remove(key)
        }
    }

    private fun settle(reconciled: RoomMessage) {
        latest[reconciled.id] = reconciled
        show(reconciled)
    }

    private fun revert(messageId: String, emoji: MessageReaction, mine: Boolean) {
        val current = latest[messageId] ?: return
        if (ReactionToggle.isMine(current.reactions, emoji) == mine) return
        settle(ReactionToggle.toggled(current, emoji).message)
    }

    private fun key(messageId: String, emoji: MessageReaction): String = "$messageId/${emoji.raw}"
}

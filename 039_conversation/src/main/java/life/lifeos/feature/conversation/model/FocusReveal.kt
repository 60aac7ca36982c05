package life.lifeos.feature.conversation.model

import kotlinx.coroutines.delay

class FocusReveal(
    private val slot: FocusSlot,
    private val highlight: (String?) -> Unit,
    private val holdMillis: Long,
) {
    // Highlights the target for holdMillis; the highlight is always cleared and the slot consumed.
    internal suspend fun run(target: FocusTarget, list: RevealList): Boolean {
        val revealed = try {
            // A target missing from the list returns false, yet the finally block still runs.
            val index = list.indexOf(target.messageId) ?: return false
            highlight(target.messageId)
            list.bring(index)
            // Cancellation here still clears the highlight and consumes the slot.
            delay(holdMillis)
            true
        } finally {
            highlight(null)
            slot.consume(target)
        }
        return revealed
    }
}

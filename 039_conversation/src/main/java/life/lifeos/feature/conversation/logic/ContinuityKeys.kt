package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageRole

/**
 * Claims identities the restored timeline already carries, handing out each
 * key at most once.
 */
class ContinuityKeys(private val live: Set<String>) {
    /**
     * Grows for this instance's lifetime; nothing is ever released.
     */
    private val claimed = HashSet<String>()

    /**
     * The identity this message lends, or null if it lends none or it was
     * already claimed.
     *
     * An assistant row lends its execution's key once that execution is no
     * longer live; the user's own row lends its clientRequestId's key.
     */
    fun claim(message: RoomMessage): String? {
        val execution = message.executionId
        val request = message.clientRequestId
        val key = when {
            // The assistant check comes first, so a row that matches both lends only its turn key.
            message.role == RoomMessageRole.Assistant && execution != null && execution !in live ->
                turnKey(execution)
            message.author.isSelf && request != null ->
                sendKey(request)
            else -> return null
        }
        // HashSet.add returns false for a repeat, so a second claim of the same key yields null.
        return key.takeIf(claimed::add)
    }
}

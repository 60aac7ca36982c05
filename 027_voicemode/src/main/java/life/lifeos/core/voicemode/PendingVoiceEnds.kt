/*
 * Stores pending session endings as one comma-joined string of id:reason entries under a single
 * key, so every call rereads the whole string and rewrites it. Each public method is synchronized,
 * so a read and the write that follows it cannot interleave with another call on the same
 * instance. add returns the reason that ends up recorded, which lets a caller learn an earlier
 * reason.
 */
package life.lifeos.core.voicemode

import life.lifeos.core.contracts.EndVoiceSessionRequestReason
import life.lifeos.core.sync.KeyValueStore

/**
 * Voice-session endings still to be reported, kept in [store] under one key.
 * Adding a session that is already recorded keeps its first reason.
 */
class PendingVoiceEnds(private val store: KeyValueStore) {

    private companion object {
        const val KEY = "voice-mode.pending-ends"
        const val SEPARATOR = ","
        const val REASON = ":"
    }

    @Synchronized
    fun add(sessionId: String, reason: EndVoiceSessionRequestReason): EndVoiceSessionRequestReason {
        val ends = read()
        // An id that is already recorded returns its stored reason and skips the write.
        ends[sessionId]?.let { return it }
        write(ends + (sessionId to reason))
        return reason
    }

    @Synchronized
    fun remove(sessionId: String) = write(read() - sessionId)

    @Synchronized
    fun all(): Map<String, EndVoiceSessionRequestReason> = read()

    /**
     * Blank pieces are dropped, and if an id appears twice, associate keeps the later entry.
     */
    private fun read(): Map<String, EndVoiceSessionRequestReason> =
        store.string(KEY)
            ?.split(SEPARATOR)
            ?.filter { it.isNotBlank() }
            ?.associate(::entry)
            .orEmpty()

    /** `sessionId` or `sessionId:reason`; the reason defaults when absent. */
    private fun entry(raw: String): Pair<String, EndVoiceSessionRequestReason> {
        val sessionId = raw.substringBefore(REASON)
        // Both "abc" and "abc:" yield an empty reason text, so both fall back to UserEnded.
        val reason = raw.substringAfter(REASON, "").takeIf { it.isNotEmpty() }
            ?.let { EndVoiceSessionRequestReason.of(it) }
            ?: EndVoiceSessionRequestReason.UserEnded
        return sessionId to reason
    }

    private fun write(ends: Map<String, EndVoiceSessionRequestReason>) {
        // An empty map passes null to the store instead of an empty string.
        val value = ends.takeIf { it.isNotEmpty() }?.entries
            ?.joinToString(SEPARATOR) { (sessionId, reason) -> "$sessionId$REASON${reason.raw}" }
        store.setString(KEY, value)
    }
}

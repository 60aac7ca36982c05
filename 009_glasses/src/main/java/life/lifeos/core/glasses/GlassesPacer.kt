package life.lifeos.core.glasses

/**
 * Minimum interval between outbound messages, computed from the last send.
 *
 * Takes the clock as a value, so the caller supplies the current time.
 */
class GlassesPacer(
    private val intervalMs: Long = 500,
) {
    /**
     * Null before the first [sent], so the first delay is 0. Example: sent at 1000, now 1200,
     * waits 300.
     */
    private var lastSentMs: Long? = null

    /** How long to wait before the next send, measured from [nowMs]. Never negative. */
    fun delayMs(nowMs: Long): Long =
        lastSentMs?.let { maxOf(0, intervalMs - (nowMs - it)) } ?: 0

    /** Call when a message has been sent. */
    fun sent(nowMs: Long) {
        lastSentMs = nowMs
    }
}

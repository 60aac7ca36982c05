package life.lifeos.core.telegramcallsmedia

/**
 * Detects a camera that stops delivering frames, by the time elapsed since
 * the last one.
 */
internal class NtgFrameWatch(private val limitMillis: Long = LIMIT_MILLIS) {

    private val lock = Any()
    private var connected = false
    private var capturing = false
    private var since: Long? = null
    private var counted = 0
    private var framed = false

    /** Frames of the current attempt. Resets whenever capture turns back on. */
    val frames: Int get() = synchronized(lock) { counted }

    /** Whether any frame has ever been counted. */
    val anyFrame: Boolean get() = synchronized(lock) { framed }

    /** The timer runs only while connected and capturing. */
    fun connected(on: Boolean, nowMillis: Long) = synchronized(lock) {
        connected = on
        rearm(nowMillis)
    }

    fun capturing(on: Boolean, nowMillis: Long) = synchronized(lock) {
        // Only an off-to-on change resets the count; a repeated on just restarts the timer.
        if (on && !capturing) counted = 0
        capturing = on
        rearm(nowMillis)
    }

    fun frame(nowMillis: Long) = synchronized(lock) {
        counted++
        framed = true
        // Frames that arrive while the timer is off never start it.
        if (since != null) since = nowMillis
    }

    /** Reports once, and never again until capture turns back on. */
    fun expired(nowMillis: Long): Boolean = synchronized(lock) {
        val start = since ?: return@synchronized false
        // With the 4,500 ms default, a timer set at 1,000 expires at 5,500.
        if (nowMillis - start < limitMillis) return@synchronized false
        // Once capturing is cleared, only capturing(true) rearms the timer and resets the count.
        capturing = false
        since = null
        true
    }

    private fun rearm(nowMillis: Long) {
        since = if (connected && capturing) nowMillis else null
    }

    companion object {
        const val LIMIT_MILLIS = 4_500L
    }
}

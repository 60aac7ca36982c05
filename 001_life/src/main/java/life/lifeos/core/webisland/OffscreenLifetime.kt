package life.lifeos.core.webisland

/**
 * Releases the off-screen view exactly once, when both the engine has delivered it and somebody
 * wants it gone, in whichever order the two arrive.
 */
class OffscreenLifetime(private val release: () -> Unit) {

    private var created = false
    private var closing = false
    private var released = false

    /** The engine delivered a browser; tears down if the close already went by. */
    fun created() {
        // `release` runs after the lock is let go.
        if (step { created = true }) release()
    }

    /** The app wants the browser gone; tears down if the engine already delivered it. */
    fun close() {
        if (step { closing = true }) release()
    }

    private fun step(change: () -> Unit): Boolean = synchronized(this) {
        change()
        // Once released, every later call is a no-op, so teardown never runs twice.
        if (released || !(created && closing)) return@synchronized false
        released = true
        true
    }
}

package life.lifeos.core.sync

/**
 * Captures a value from [take] when the room is opened; [since] never reports more
 * than that captured value.
 */
class OpeningTicket(private val take: () -> Long?) {
    @Volatile
    private var opened: Long? = null

    fun open() {
        opened = take()
    }

    /**
     * Null when take yields null; before open() it reports the current value.
     */
    fun since(): Long? = take()?.let { now -> opened?.coerceAtMost(now) ?: now }
}

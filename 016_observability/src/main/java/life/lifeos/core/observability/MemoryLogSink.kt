/*
 * Keeps log events in a list that every access locks.
 */
package life.lifeos.core.observability

/** Keeps recorded events in memory. */
class MemoryLogSink : LogSink {
    private val storage = mutableListOf<LogEvent>()

    override fun record(event: LogEvent) {
        synchronized(storage) { storage += event }
    }

    /**
     * Returns a snapshot copy that later records do not change.
     */
    val events: List<LogEvent>
        get() = synchronized(storage) { storage.toList() }

    fun events(named: String): List<LogEvent> = events.filter { it.name == named }
}

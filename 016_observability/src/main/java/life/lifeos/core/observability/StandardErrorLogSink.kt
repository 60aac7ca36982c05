package life.lifeos.core.observability

/** Writes events at or above [minimumLevel] to standard error. */
class StandardErrorLogSink(
    private val minimumLevel: LogLevel = LogLevel.Info,
) : LogSink {
    override fun record(event: LogEvent) {
        // Compares by declaration order; with the Info default, Debug events are dropped.
        if (event.level < minimumLevel) return
        System.err.println("[${event.level.name.lowercase()}] ${event.line}")
    }
}

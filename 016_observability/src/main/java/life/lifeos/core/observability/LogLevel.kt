package life.lifeos.core.observability

/** Ordered: a sink records events at or above its threshold. */
enum class LogLevel {
    /**
     * Declaration order is the severity order that sinks compare against, so don't reorder.
     */
    Debug,
    Info,
    Warning,
    Error,
}

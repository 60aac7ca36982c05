package life.lifeos.core.sync.alerts

/** Severity of an alert. */
enum class AlertLevel {
    /**
     * Declared from least to most severe, so enum comparison follows severity.
     */
    Info,
    Warning,
    Error,
}

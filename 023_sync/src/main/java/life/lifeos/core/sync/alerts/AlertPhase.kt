package life.lifeos.core.sync.alerts

/**
 * Coarse per-alert lifecycle, used for queue bookkeeping (what counts as "still alive",
 * what can be evicted).
 */
internal enum class AlertPhase {
    /** In the queue, waiting out [AlertTiming.showDelay] (or for a visible slot to free up). */
    Pending,

    /** Accepted but not yet on screen; later promoted to [Visible]. */
    Ready,

    /** The card is shown and counting down [AlertTiming.minVisible]. */
    Visible,
}

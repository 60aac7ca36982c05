package life.lifeos.core.sync.alerts

/** How long an alert stays shown. */
sealed interface AlertLifetime {
    /** Shown until it is resolved. */
    data object UntilResolved : AlertLifetime
    /** Shown for [seconds] seconds. */
    data class Seconds(val seconds: Int) : AlertLifetime
}

package life.lifeos.core.shell.session

/**
 * Lets callers query foreground state and be notified on each transition.
 */
public interface AppVisibility {
    /** Whether the app is currently in the foreground (visible to the user). */
    public val isForeground: Boolean

    /**
     * Register callbacks fired on each foreground (→ [onForeground]) and each background
     * (→ [onBackground]) transition.
     */
    public fun observe(onForeground: () -> Unit, onBackground: () -> Unit)
}

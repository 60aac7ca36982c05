package life.lifeos.feature.workspacepreparation

/**
 * What the overlay shows, as plain data decided by [WorkspacePreparation].
 */
sealed interface PreparationView {
    /** Nothing shown. [boxReady] tells whether the box was last read as ready. */
    data class Hidden(val boxReady: Boolean) : PreparationView

    /**
     * [waitedSeconds] is the box's claim plus the time since its last answer,
     * so the counting on screen is in real seconds, not in poll heartbeats.
     */
    data class Waiting(val waitedSeconds: Double) : PreparationView

    /**
     * [retrying] while a retry call is in flight; [support] once trying again
     * is no longer expected to help.
     */
    data class Failed(val retrying: Boolean, val support: Boolean = false) : PreparationView

    /**
     * Drawn only once the overlay has opened and not closed; before that a ready box shows as
     * Hidden with boxReady true.
     */
    data object Ready : PreparationView
}

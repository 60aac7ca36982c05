package life.lifeos.core.voicemode.wake

/** What the wake listener is doing. */
sealed interface WakeWordStatus {

    /** Wake word disabled. */
    data object Off : WakeWordStatus

    /** Preparing the recognition model; `fraction` is the progress, or null. */
    data class Preparing(val fraction: Double?) : WakeWordStatus

    /** Listening for the wake phrase. */
    data object Listening : WakeWordStatus

    /** Listening paused. */
    data object Paused : WakeWordStatus

    /** The microphone is busy. */
    data object MicrophoneBusy : WakeWordStatus

    /** Listening could not start. */
    data class Failed(val reason: WakeFailureReason) : WakeWordStatus
}

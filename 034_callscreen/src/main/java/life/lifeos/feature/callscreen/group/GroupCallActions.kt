package life.lifeos.feature.callscreen.group

/**
 * What the in-call surface does when the user presses a control.
 */
interface GroupCallActions {
    /** Flip mute. */
    fun toggleMicrophone()

    /** Flip the camera. */
    fun toggleCamera()

    /** Swap the front and back cameras. */
    fun switchCamera()

    /** Leave the call. */
    fun leave()

    /** End the call for everyone. */
    fun endForAll()

    /** Hide the screen but keep the call open. */
    fun minimize()

    /** Bring the minimized call back on screen. */
    fun expand()

    /** Close the surface on a call that has ended. */
    fun dismiss()
}

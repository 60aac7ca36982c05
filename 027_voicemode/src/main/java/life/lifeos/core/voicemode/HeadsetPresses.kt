package life.lifeos.core.voicemode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * Tells single headset-button presses from double ones. A single press
 * interrupts once [window] has passed without a second; a second press
 * within the window toggles mute instead.
 */
class HeadsetPresses(
    private val center: VoiceModeCenter,
    private val scope: CoroutineScope,
    private val window: Duration = DOUBLE_PRESS,
) {

    /** The one waiter, or null. Presence means a press is being waited on. */
    private var single: Job? = null

    fun press() {
        // A waiter that already fired counts as none, so a press after an interrupt starts a fresh
        // window instead of toggling mute.
        val waiting = single?.takeIf { it.isActive }
        if (waiting == null) {
            single = scope.launch {
                delay(window)
                center.interrupt()
            }
        } else {
            // Cancelling inside the window stops the pending interrupt, so a double press only
            // toggles mute.
            waiting.cancel()
            single = null
            center.toggleMute()
        }
    }

    companion object {
        val DOUBLE_PRESS = 400.milliseconds
    }
}

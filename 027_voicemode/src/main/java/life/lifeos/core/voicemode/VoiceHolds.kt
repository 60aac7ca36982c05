/*
 * Keeps the pause reasons in insertion order, alongside a count of foreign calls that are still
 * ringing. ring adjusts the count, and restart rebuilds the reasons from it.
 */
package life.lifeos.core.voicemode

import life.lifeos.core.calls.ForeignCallStep
import life.lifeos.core.contracts.VoiceModePauseReason

// Tracks pause reasons and the count of ringing foreign calls.
class VoiceHolds {
    private val reasons = linkedSetOf<VoiceModePauseReason>()
    private var ringing = 0
    var lasting = false

    /**
     * Resuming is allowed only for a lasting pause whose shown reason is a system interruption.
     */
    val resumable
        get() = lasting && shown() == VoiceModePauseReason.SystemInterruption

    // A release while other calls still ring is reported as ringing.
    fun ring(step: ForeignCallStep): ForeignCallStep {
        ringing = when (step) {
            ForeignCallStep.Ringing -> ringing + 1
            ForeignCallStep.Released -> (ringing - 1).coerceAtLeast(0)
            // When a call is taken, every pending ring is cleared.
            ForeignCallStep.Taken -> 0
        }
        // For example, with two calls ringing, releasing one leaves a count of 1, so Ringing is
        // returned.
        return if (step == ForeignCallStep.Released && ringing > 0) ForeignCallStep.Ringing else step
    }

    fun add(reason: VoiceModePauseReason) = reasons.add(reason)

    fun remove(reason: VoiceModePauseReason) = reasons.remove(reason)

    /**
     * IncomingCall takes precedence over other reasons. Otherwise the oldest reason is shown, and
     * the result is null when there are none.
     */
    fun shown() =
        reasons.takeIf { VoiceModePauseReason.IncomingCall in it }?.let { VoiceModePauseReason.IncomingCall }
            ?: reasons.firstOrNull()

    fun restart() {
        reasons.clear()
        lasting = false
        // A call still ringing keeps IncomingCall after the reset.
        if (ringing > 0) reasons += VoiceModePauseReason.IncomingCall
    }
}

package life.lifeos.core.featurekit.composer

/**
 * Voice-gesture thresholds, kept as injectable data so a host can retune the
 * cancel/lock thresholds. [lockDistance] and [cancelDistance] are positive
 * distances the drag must cross: dragging [lockDistance] up latches lock mode;
 * dragging [cancelDistance] left cancels.
 */
data class VoiceGesture(val lockDistance: Double, val cancelDistance: Double) {
    /**
     * Classifies the current cumulative drag. Pure geometry, so the threshold
     * decision is unit-testable without driving Compose pointer input.
     */
    fun state(dragX: Double, dragY: Double): VoiceGestureState = when {
        -dragX >= cancelDistance -> VoiceGestureState.Cancelled
        -dragY >= lockDistance -> VoiceGestureState.Locked
        else -> VoiceGestureState.Recording
    }
}

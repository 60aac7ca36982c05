package life.lifeos.core.featurekit.composer

/**
 * Push-to-Talk hold gesture as a plain, view-free class that translates raw
 * hold/drag/release events into [VoiceTarget] calls, using the shared
 * [VoiceGesture] and [VoiceLock].
 *
 * Exactly one hold is tracked at a time: [Hold.Idle] means no hold is in
 * flight; [begin] starts, [dragged] may cancel or lock, [release] sends or
 * discards.
 */
class VoiceHoldControl(
    private val target: VoiceTarget,
    private val gesture: VoiceGesture,
) {
    /** Which recording hold is in flight, if any. */
    enum class Hold { Idle, Holding, Released, Cancelled }

    var hold: Hold = Hold.Idle
        private set

    /** Press-down began: start recording unless one is already running. */
    fun begin(lock: VoiceLock) {
        if (hold != Hold.Idle || target.isRecording) return
        hold = Hold.Holding
        // Clear any stale latch first, because dragged ignores every drag while the lock reads as
        // latched.
        lock.change(false)
        target.start()
        // Recording may fail to start. Track only a real session.
        if (!target.isRecording) {
            hold = Hold.Idle
            return
        }
        settle()
    }

    /**
     * Drag moved: lock or cancel by axis. A locked recording ignores further
     * drags. [dragX] and [dragY] are cumulative offsets in the same units as
     * [VoiceGesture]'s thresholds.
     */
    fun dragged(dragX: Double, dragY: Double, lock: VoiceLock) {
        if (hold != Hold.Holding || !target.isRecording || lock.locked) return
        // Cancel is tested before lock, so a diagonal drag past both thresholds cancels.
        when (gesture.state(dragX, dragY)) {
            VoiceGestureState.Cancelled -> {
                hold = Hold.Cancelled
                target.cancel()
            }
            VoiceGestureState.Locked -> {
                // Going Idle hands the recording to the latch, so a later release leaves it
                // running.
                hold = Hold.Idle
                lock.change(true)
            }
            VoiceGestureState.Recording -> Unit
        }
    }

    /** Hold ended: sends in the foreground unless locked, otherwise discards. */
    fun release(lock: VoiceLock, foreground: Boolean) {
        when (hold) {
            Hold.Idle, Hold.Released -> Unit
            // The drag already cancelled the target, so only the state is cleared.
            Hold.Cancelled -> hold = Hold.Idle
            Hold.Holding -> {
                hold = when {
                    lock.locked -> Hold.Idle
                    // A release while not in the foreground discards the recording instead of
                    // sending it.
                    foreground -> Hold.Released
                    else -> Hold.Cancelled
                }
                settle()
            }
        }
    }

    /** Force-reset an in-flight hold. */
    fun reset() {
        hold = Hold.Idle
    }

    /** Settle the hold against the voice target while still recording. */
    private fun settle() {
        // If recording already stopped, there is nothing to finish or cancel, and the hold is left
        // unchanged.
        if (!target.isRecording) return
        when (hold) {
            Hold.Holding, Hold.Idle -> Unit
            Hold.Cancelled -> {
                hold = Hold.Idle
                target.cancel()
            }
            Hold.Released -> {
                hold = Hold.Idle
                target.finish()
            }
        }
    }
}

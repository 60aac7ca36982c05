package life.lifeos.core.callmedia

/**
 * Bluetooth SCO bring-up policy for the voice routines — a pure state machine
 * the platform routes feed. A failed SCO link takes the Bluetooth entry out of
 * the offered outputs until the devices change. A disconnect after progress
 * breaks the route; one with no progress is not treated as a failure.
 */
class ScoLink {
    private var requested = false
    private var progressed = false

    /** Set when a route breaks; cleared when the devices change. */
    var failed: Boolean = false
        private set

    /** A route request went out; progress tracking restarts from here. */
    fun requested() {
        requested = true
        // Resetting progress stops an earlier attempt's Connected from turning a fresh disconnect
        // into a failure.
        progressed = false
    }

    /** The audio graph unwound; a fresh attempt may try again. */
    fun released() {
        requested = false
        progressed = false
    }

    /** A peripheral plug or unplug clears the failure. */
    fun devicesChanged() {
        failed = false
    }

    /**
     * Interpret a routine state change. Returns true exactly when the failure
     * breaks the route.
     */
    fun changed(state: ScoState): Boolean {
        // Changes arriving before requested() or after released() are ignored, so stray routine
        // callbacks can never mark a failure.
        if (!requested) return false
        val broke =
            when (state) {
                ScoState.Connecting, ScoState.Connected -> {
                    progressed = true
                    false
                }

                ScoState.Error -> true

                // Disconnected breaks the route only if Connecting or Connected was seen since the
                // last request; an early drop returns false and leaves failed untouched.
                ScoState.Disconnected -> progressed
            }
        if (broke) {
            failed = true
            // Clearing requested here makes later states return false until the next requested().
            released()
        }
        return broke
    }

    /** Bluetooth stays offerable only when SCO is allowed off call and no route has failed. */
    fun usable(
        outputs: List<AudioOutput>,
        scoOffCall: Boolean,
    ): List<AudioOutput> = if (scoOffCall && !failed) outputs else outputs.filter { it != AudioOutput.Bluetooth }
}

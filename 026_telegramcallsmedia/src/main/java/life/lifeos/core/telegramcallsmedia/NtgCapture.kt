package life.lifeos.core.telegramcallsmedia

/**
 * Owns the capture side: the microphone, the camera and the mute state, and
 * the order they are applied in.
 */
internal class NtgCapture(
    private val send: (NtgStreamSources) -> Unit,
    private val indicate: (Boolean) -> Unit,
) {
    private val lock = Any()

    /** True once [start] was called. Only then are sources sent. */
    private var started = false
    private var connected = false
    private var muted = false
    private var camera: NtgCamera? = null

    /** What the microphone really carries, kept to avoid resending it. */
    private var microphone = true

    /** Whether the library mute was indicated and is still in force. */
    private var libraryMuted = false

    /** Starts sending sources, applying any state requested before. */
    fun start() = synchronized(lock) {
        started = true
        // Forced, so the first payload goes out even when the remembered state matches the
        // defaults of no camera and an open microphone.
        apply(muted, camera, force = true)
    }

    /** State requested before the stream is up is remembered rather than sent. */
    fun mute(muted: Boolean) = synchronized(lock) {
        // Unforced, so an unchanged mute sends nothing.
        if (!started) { this.muted = muted } else { apply(muted, camera, force = false) }
    }

    fun camera(next: NtgCamera?) = synchronized(lock) {
        // Forced, so picking the current camera again still resends it.
        if (!started) { camera = next } else { apply(muted, next, force = true) }
    }

    /**
     * Swaps the camera in two steps instead of one: first a payload without a
     * camera, then one with the next camera.
     *
     * Throws NtgCameraDropped when the second payload is refused.
     */
    fun switchTo(next: NtgCamera) = synchronized(lock) {
        if (!started) { camera = next; return@synchronized }
        send(NtgStreamPlan.capture(camera = null, muted = muted))
        camera = null
        microphone = !muted
        // If this send throws, the capture is left without a camera; only a RuntimeException is
        // wrapped.
        try {
            send(NtgStreamPlan.capture(next, muted))
        } catch (e: RuntimeException) {
            throw NtgCameraDropped(e)
        }
        camera = next
    }

    /** Marks the call connected, resets the library mute and reapplies the current state. */
    fun connected() = synchronized(lock) {
        connected = true
        // Cleared without indicating, so apply indicates the library mute again if the connected
        // plan needs it.
        libraryMuted = false
        if (started) apply(muted, camera, force = false)
    }

    private fun apply(nextMuted: Boolean, nextCamera: NtgCamera?, force: Boolean) {
        val plan = NtgMutePlan.of(nextMuted, nextCamera != null, connected)
        // Indicated before the payload that reopens the microphone, so no audio goes out unmuted
        // in between.
        if (plan.libraryMuted && !libraryMuted) markMuted(true)
        if (force || nextCamera != camera || plan.microphone != microphone) {
            send(NtgStreamPlan.capture(nextCamera, muted = !plan.microphone))
            camera = nextCamera
            microphone = plan.microphone
        }
        // Lifted only after the payload that closes the microphone has been sent.
        if (!plan.libraryMuted && libraryMuted) markMuted(false)
        muted = nextMuted
    }

    /** Indicates the library mute and remembers it. */
    private fun markMuted(on: Boolean) {
        indicate(on)
        libraryMuted = on
    }
}

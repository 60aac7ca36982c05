/*
 * Derives the composer action slot's visibility flags from the recording, sending and voice-mode
 * state and from the payload.
 */
package life.lifeos.feature.conversation.composer

/** What the composer's action slot shows. */
internal class ActionView(
    val recording: Boolean,
    val sending: Boolean,
    val showsVoice: Boolean,
    private val payload: Payload,
) {
    val canSend
        get() = payload.canSend
    val showsSend
        get() = !recording && !showsVoice
    val holdsEdge
        get() = recording && showsVoice
    /**
     * While recording in voice mode, holdsEdge keeps the wave visible; recording without voice
     * mode hides it.
     */
    val showsWave
        get() = !sending && payload.empty && (!recording || holdsEdge)
}

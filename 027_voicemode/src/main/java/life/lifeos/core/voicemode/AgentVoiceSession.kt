package life.lifeos.core.voicemode

import kotlinx.coroutines.flow.Flow
import life.lifeos.core.contracts.VoiceSessionMedia
import life.lifeos.core.glasses.GlassesFrame

/**
 * The open voice-room session the controller steers. Optional capabilities
 * have defaults that report them as unavailable.
 */
interface AgentVoiceSession {

    /** The room's signals. */
    val signals: Flow<VoiceRoomSignal>

    /** Join the room, with the mic on only when [microphone] is true. */
    suspend fun connect(media: VoiceSessionMedia, microphone: Boolean)

    /** Open or close the mic. Returns the effective state, or null when it is unknown. */
    suspend fun setMicrophone(enabled: Boolean): Boolean?

    /** Disconnect the room. */
    fun close()

    /** Call [method] on the agent with [payload] and return its reply. */
    suspend fun call(method: String, payload: String = ""): String

    /**
     * Arm a method the agent may call into this device, answered by [answer]
     * per call. Returns whether it was armed.
     *
     * The default refuses everything.
     */
    fun serve(method: String, answer: suspend (payload: String) -> String): Boolean = false

    /** Take the platform's call audio back. The default reports success. */
    fun reclaimAudio(): Boolean = true

    /** The default returns null. */
    suspend fun relayGathered(): Boolean? = null

    /** Turn the camera on or off. The default reports false. */
    suspend fun setCamera(enabled: Boolean): Boolean? = false

    /** Flip between cameras. The default reports false. */
    suspend fun switchCamera(): Boolean? = false

    /** The cameras this device can publish. The default is none. */
    fun cameraCount(): Int = 0

    /** Publish a screen grant as the room's screen share; null stops it. The default reports false. */
    suspend fun setScreen(grant: ScreenGrant?): Boolean? = false

    /** Stream [frames] from connected glasses; null stops it. The default reports false. */
    suspend fun setGlasses(frames: Flow<GlassesFrame>?): Boolean? = false
}

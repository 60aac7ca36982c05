package life.lifeos.core.telegramcalls

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * The media half of a call: key agreement and the microphone, the camera and the relay run
 * through a [TelegramCallMedia].
 */
interface TelegramCallMedia {
    /**
     * Our public key for the offer. The engine keeps its half of the exchange so it can
     * be completed later.
     */
    suspend fun begin(dh: DhParameters): ByteArray

    /** Our public key for the accept. [gaHash] is the hash of the key the caller offered. */
    suspend fun answer(
        dh: DhParameters,
        gaHash: ByteArray,
    ): ByteArray

    /** Completes the exchange as the caller, from the callee's key [gB]. */
    suspend fun exchangeAsCaller(gB: ByteArray): CallKey

    /** Completes the exchange as the callee and checks it against [fingerprint]. */
    suspend fun exchangeAsCallee(
        gA: ByteArray,
        fingerprint: Long,
    )

    /** Starts signalling toward the peers in [route], over their relays. */
    suspend fun connect(route: MediaRoute)

    /** Feeds a received signal to the engine. */
    suspend fun receiveSignal(data: ByteArray)

    /** Encoded packets to send over signaling; collected for the life of the link. */
    val outgoingSignals: Flow<ByteArray>

    /** Where the engine stands. Emits a value immediately, then on every change. */
    val link: StateFlow<MediaLink>

    /** Whether this leg can carry a camera at all. */
    val supportsVideo: Boolean

    /** Turns the microphone on or off without tearing the session down. */
    suspend fun setMuted(muted: Boolean)

    /** Turns the camera on or off. */
    suspend fun setCamera(on: Boolean)

    /** Pauses or resumes capture without turning the camera off. */
    suspend fun pauseCamera(paused: Boolean)

    /** Faces the other way. */
    suspend fun switchCamera()

    /** Emits when the engine loses the camera on its own. Empty by default. */
    val cameraLost: Flow<Unit> get() = emptyFlow()

    /** Null when not known. */
    val cameraFramed: Boolean? get() = null

    /**
     * Frees the engine. Stopping a link cancels its pumps but never calls this.
     */
    suspend fun release()
}

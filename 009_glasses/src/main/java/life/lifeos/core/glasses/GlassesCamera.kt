package life.lifeos.core.glasses

import kotlinx.coroutines.flow.Flow

/**
 * A single glasses-camera stream.
 */
interface GlassesCamera {
    /** Subscribe to decoded frames. */
    suspend fun start(): Flow<GlassesFrame>

    /** Stop the stream. */
    fun stop()

    /** Take a still photo. */
    suspend fun capturePhoto(): ByteArray

    /**
     * Why this stream ended abnormally, if it did; `null` otherwise.
     */
    val endReason: GlassesFailure?
}

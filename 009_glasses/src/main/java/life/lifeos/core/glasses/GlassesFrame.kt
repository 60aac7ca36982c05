package life.lifeos.core.glasses

import java.nio.ByteBuffer

/**
 * One decoded camera frame in **NV12** layout (Y plane, then interleaved UV at half vertical
 * resolution).
 */
class GlassesFrame(
    val width: Int,
    val height: Int,
    val timestampNs: Long,
    val nv12: ByteBuffer,
)

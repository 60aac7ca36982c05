package life.lifeos.core.voicemode.wake

/**
 * Being AutoCloseable, each opened input should be released with use or close.
 */
interface WakeInput : AutoCloseable {
    /** Reads audio into the buffer and returns the number of bytes read. */
    fun read(buffer: ByteArray): Int
}

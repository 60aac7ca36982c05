package life.lifeos.core.voicemode.wake

/** Accepts PCM audio and returns recognized text, or null. */
interface WakeRecognizer : AutoCloseable {
    /**
     * Being AutoCloseable, each opened recognizer must be closed by whoever opened it.
     */
    fun accept(pcm: ByteArray, length: Int): String?
}

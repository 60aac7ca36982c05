package life.lifeos.core.featurekit.device

/**
 * Callbacks a recording delivers after the [Microphone] that started it has returned:
 * [limit] when the maximum length is reached, [broken] when recording fails.
 */
interface MicrophoneEvents {
    fun limit()

    fun broken(reason: String)
}

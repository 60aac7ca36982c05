package life.lifeos.core.featurekit.device

/**
 * One open recording the holder stops or reads.
 */
interface MicrophoneRecording {
    fun level(): Double

    fun elapsedSeconds(): Double

    fun stop(): Boolean
}

package life.lifeos.core.featurekit.composer

/** Fixed bounds and format for voice recordings. */
object VoiceRecordingLimits {
    const val MINIMUM_SECONDS = 0.7
    const val MAXIMUM_SECONDS = 300.0
    const val FILE_EXTENSION = "ogg"
    const val MIME = "audio/ogg"

    /**
     * The bound is inclusive, so exactly 0.7 seconds passes.
     */
    fun isLongEnough(seconds: Double) = seconds >= MINIMUM_SECONDS
}

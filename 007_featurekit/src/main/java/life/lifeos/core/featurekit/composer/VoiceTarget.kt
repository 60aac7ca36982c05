package life.lifeos.core.featurekit.composer

/** Controls for one recording: start, finish and cancel. */
interface VoiceTarget {
    val isRecording: Boolean
    /**
     * Takes no arguments, so an implementation supplies its own file name and limit.
     */
    fun start()
    fun finish()
    fun cancel()
}

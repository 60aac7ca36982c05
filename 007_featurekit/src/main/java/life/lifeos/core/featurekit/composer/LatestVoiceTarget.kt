package life.lifeos.core.featurekit.composer

/**
 * Forwards to whatever [current] returns, evaluated at call time.
 */
internal class LatestVoiceTarget(private val current: () -> VoiceTarget) : VoiceTarget {
    /**
     * Each access re-reads current, so a target swapped mid-take receives finish or cancel.
     */
    override val isRecording: Boolean
        get() = current().isRecording
    override fun start() {
        current().start()
    }
    override fun finish() {
        current().finish()
    }
    override fun cancel() {
        current().cancel()
    }
}

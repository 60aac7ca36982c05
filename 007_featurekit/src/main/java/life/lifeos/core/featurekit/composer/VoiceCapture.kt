package life.lifeos.core.featurekit.composer

import kotlinx.coroutines.flow.StateFlow

/**
 * Records one voice take: start begins recording, finish stops it and returns the take.
 */
interface VoiceCapture {
    /** Live meter readings while recording. */
    val meter: StateFlow<VoiceMeter>

    /** Invoked when the recording reaches its limit. */
    var onLimit: () -> Unit
    /** Invoked when recording fails mid-take. */
    var onFailure: (VoiceRecorderFailure) -> Unit

    /**
     * The default limit is 300 seconds, five minutes; reaching it invokes onLimit.
     */
    fun start(fileName: String, maximumSeconds: Double = 300.0)

    /**
     * Lets Java callers see the checked exception; Kotlin callers are not forced to catch.
     */
    @Throws(VoiceRecorderException::class)
    fun finish(): VoiceTake

    fun cancel()
}

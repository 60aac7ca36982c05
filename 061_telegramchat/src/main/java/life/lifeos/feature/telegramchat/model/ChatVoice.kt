package life.lifeos.feature.telegramchat.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.featurekit.composer.VoiceCapture
import life.lifeos.core.featurekit.composer.VoiceMeter
import life.lifeos.core.featurekit.composer.VoiceRecorderException
import life.lifeos.core.featurekit.composer.VoiceRecorderFailure
import life.lifeos.core.featurekit.composer.VoiceTarget
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramTypingSignal
import life.lifeos.feature.telegramchat.logic.VoiceWaves

/**
 * Voice takes: drives the recorder, samples its level for the waveform while recording, and hands
 * the finished file to the composer's attachments.
 */
internal class ChatVoice(
    recording: VoiceRecording,
    private val composer: ChatComposerModel,
    private val localizer: Localizer,
    private val scope: CoroutineScope,
) {
    private val capture: VoiceCapture = recording.capture
    private val waves: VoiceWaves = recording.waves

    val meter: StateFlow<VoiceMeter> = capture.meter

    private val attachments: ChatAttachments get() = composer.attachments

    private val levels = ArrayList<Double>()
    private var sampling: Job? = null
    private var announcing: Job? = null

    init {
        // Reaching the recorder's limit ends the take and attaches it without sending, unlike the
        // button's finish, which sends.
        capture.onLimit = { finish(false) }
        // A recorder that fails mid-take stops sampling and shows why.
        capture.onFailure = { failure ->
            stopSampling()
            refuse(failure)
        }
    }

    /** What the composer's voice button reads, starts, finishes and cancels. */
    val target: VoiceTarget = object : VoiceTarget {
        override val isRecording get() = capture.meter.value.isRecording
        override fun start() = begin()
        override fun finish() = this@ChatVoice.finish(true)
        override fun cancel() = this@ChatVoice.cancel()
    }

    fun begin() {
        // Cleared first, so a new take's waveform never carries samples from the previous one.
        levels.clear()
        try {
            capture.start(localizer.text(StringKeys.conversationVoiceRecordingFileName))
        } catch (refusal: VoiceRecorderException) {
            refuse(refusal.failure)
            return
        }
        // Reached only once the recorder accepted the start, so a refused start never announces
        // and never sends a stop signal.
        sampling = scope.launch {
            // Samples are kept only while recording, so meter values from before or after the take
            // add nothing.
            capture.meter.collect { if (it.isRecording) levels.add(it.level) }
        }
        announcing = scope.launch {
            // Repeats the recording signal every typing period until the take ends.
            while (true) {
                composer.recordingVoice()
                delay(TelegramTypingSignal.PERIOD.toMillis())
            }
        }
    }

    fun finish(send: Boolean) {
        val seconds = capture.meter.value.elapsed
        stopSampling()
        val take = try {
            capture.finish()
        } catch (refusal: VoiceRecorderException) {
            refuse(refusal.failure)
            return
        }
        // Copied, because the launch below runs later and a new take may clear levels first.
        val taken = levels.toList()
        scope.launch { attachments.addVoice(take.file, seconds, waves.of(take.file, taken), send) }
    }

    fun cancel() {
        stopSampling()
        // Discards the take, so nothing is attached.
        capture.cancel()
    }

    /** Puts the failure's text where the user is looking. */
    fun refuse(failure: VoiceRecorderFailure) {
        attachments.refuse(localizer.text(failure.key))
    }

    /**
     * A second call finds both jobs null and sends no second stop signal.
     */
    private fun stopSampling() {
        sampling?.cancel()
        sampling = null
        // Only a take that announced itself tells the other side it stopped.
        if (announcing == null) return
        announcing?.cancel()
        announcing = null
        scope.launch { composer.recordingStopped() }
    }
}

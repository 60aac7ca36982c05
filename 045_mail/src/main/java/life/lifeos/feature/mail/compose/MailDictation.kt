package life.lifeos.feature.mail.compose

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import life.lifeos.core.featurekit.composer.VoiceCapture
import life.lifeos.core.featurekit.composer.VoiceLimits
import life.lifeos.core.featurekit.composer.VoiceRecorderException
import life.lifeos.core.featurekit.composer.VoiceRecorderFailure
import life.lifeos.core.featurekit.composer.VoiceTake
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.mail.MailServices

/**
 * Lets a mail drafter speak the message instead of typing it, using the
 * transcription the backend offers.
 */
class MailDictation(
    private val parts: DictationParts,
    private val services: MailServices,
    private val onDictated: (String) -> Unit,
) {
    private val mutableState = MutableStateFlow(DictationState())
    val state: StateFlow<DictationState> = mutableState.asStateFlow()

    private var recognition: Job? = null

    init {
        // A take that reaches its limit is finished as if the drafter stopped it.
        parts.recorder.onLimit = {
            finish()
        }
        // Failures reported by the recorder are refused like any other.
        parts.recorder.onFailure = { failure ->
            refuse(failure)
        }
    }

    /** The recorder the composer drives. */
    val recorder: VoiceCapture
        get() = parts.recorder

    /**
     * Learns whether dictation is on.
     *
     * A failed query leaves the capability unchecked, keeping what failed.
     */
    suspend fun check() {
        val availability =
            try {
                val limits = VoiceLimits.of(parts.api.capability())
                if (!limits.enabled) services.logger.info("mail_dictation_off")
                if (limits.enabled) DictationAvailability.Ready(limits) else DictationAvailability.Off
            } catch (caught: CancellationException) {
                // Cancellation is rethrown so a cancelled query ends the caller's coroutine
                // instead of being recorded as an Unchecked failure.
                throw caught
            } catch (caught: Exception) {
                DictationAvailability.Unchecked(services.failed("mail_dictation_capability_failed", caught))
            }
        mutableState.update { state -> state.copy(availability = availability) }
    }

    /** Starts a take, unless one is unavailable, already running, or in flight. */
    fun start() {
        val ready = state.value.availability as? DictationAvailability.Ready ?: return
        // Only an Idle phase may start, so a second start during Recording or Recognizing is
        // ignored.
        if (state.value.phase != DictationPhase.Idle) {
            return
        }
        try {
            parts.recorder.start(
                fileName = services.localizer.text(StringKeys.conversationVoiceRecordingFileName),
                maximumSeconds = ready.limits.maximumSeconds,
            )
            // Recording is set only after the recorder accepted the start, so a refused start
            // stays Idle and carries the error.
            mutableState.update { state -> state.copy(phase = DictationPhase.Recording) }
        } catch (refusal: VoiceRecorderException) {
            refuse(refusal.failure)
        }
    }

    /** Ends the take and transcribes it. */
    fun finish() {
        // This guard makes a late limit callback after a manual finish, or the reverse, a no-op.
        if (state.value.phase != DictationPhase.Recording) {
            return
        }
        val take =
            try {
                parts.recorder.finish()
            } catch (refusal: VoiceRecorderException) {
                refuse(refusal.failure)
                return
            }
        // Recognizing is set before launching, so start() is refused until the transcript arrives
        // or fails.
        mutableState.update { state -> state.copy(phase = DictationPhase.Recognizing) }
        recognition = parts.scope.launch { recognize(take) }
    }

    /** Refuses a microphone the platform never allowed us to ask for. */
    fun refuseMicrophone() {
        refuse(VoiceRecorderFailure.Denied)
    }

    /** Stops whatever the microphone is doing. */
    fun cancel() {
        // Cancelling the job runs the finally in recognize, which still deletes the take's file.
        recognition?.cancel()
        parts.recorder.cancel()
        mutableState.update { state -> state.copy(phase = DictationPhase.Idle) }
    }

    private suspend fun recognize(take: VoiceTake) {
        try {
            val transcript = parts.api.transcribe(take.file).text
            // The phase returns to Idle before the callback, so onDictated sees a state that can
            // start another take; a blank transcript is dropped.
            mutableState.update { state -> state.copy(phase = DictationPhase.Idle, failure = null) }
            if (transcript.isNotBlank()) onDictated(transcript)
        } catch (caught: CancellationException) {
            throw caught
        } catch (caught: Exception) {
            val failure = services.failed("mail_dictation_refused", caught)
            mutableState.update { state ->
                state.copy(
                    phase = DictationPhase.Idle,
                    failure = services.localizer.message(failure),
                )
            }
        } finally {
            // The file is deleted on success, failure and cancellation alike.
            take.file.delete()
        }
    }

    /**
     * Every refusal returns to Idle and shows the failure's localized text.
     */
    private fun refuse(failure: VoiceRecorderFailure) {
        services.logger.warning("mail_dictation_recording_refused", mapOf("reason" to failure.name))
        mutableState.update { state ->
            state.copy(
                phase = DictationPhase.Idle,
                failure = services.localizer.text(failure.key),
            )
        }
    }

}

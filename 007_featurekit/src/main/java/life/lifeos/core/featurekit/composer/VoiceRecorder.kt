/*
 * Captures one microphone take at a time into a fresh intake location and publishes a meter flow
 * while it runs. start opens the recording and launches a coroutine that polls level and elapsed
 * time every 100 ms until the limit. finish, cancel and microphone failure callbacks all go
 * through halt, which clears the shared recording, file and watcher state. Microphone events are
 * relaunched on the scope and compare the target file by identity, so callbacks from an earlier
 * take are ignored. The file is discarded on refusal, too-short or unclean stops, cancel and
 * breakage.
 */
package life.lifeos.core.featurekit.composer

import java.io.File
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.featurekit.device.Microphone
import life.lifeos.core.featurekit.device.MicrophoneEvents
import life.lifeos.core.featurekit.device.MicrophoneRecording
import life.lifeos.core.featurekit.device.MicrophoneRefusedException
import life.lifeos.core.featurekit.files.AttachmentIntake
import life.lifeos.core.observability.Logger

/** Records voice takes through the device microphone and publishes a level meter. */
class VoiceRecorder internal constructor(
    private val microphone: Microphone,
    private val intake: AttachmentIntake,
    private val logger: Logger,
    private val scope: CoroutineScope,
) : VoiceCapture {
    /**
     * Starts idle, and halt puts it back to this default meter after every take.
     */
    private val mutableMeter = MutableStateFlow(VoiceMeter())

    /** Read-only recording meter. */
    override val meter: StateFlow<VoiceMeter> = mutableMeter.asStateFlow()

    /**
     * These three are non-null together only while a take is active, and recording doubles as the
     * busy flag that start checks.
     */
    private var recording: MicrophoneRecording? = null
    private var file: File? = null
    private var watcher: Job? = null
    override var onLimit: () -> Unit = {}
    override var onFailure: (VoiceRecorderFailure) -> Unit = {}
    /**
     * Each start replaces this with its maximumSeconds, and the watcher compares elapsed time
     * against it.
     */
    private var limitSeconds = 300.0

    /** Starts one bounded recording and launches the meter watcher. */
    override fun start(fileName: String, maximumSeconds: Double) {
        // A second start during a take fails with Busy before any file location is allocated.
        if (recording != null) throw VoiceRecorderException(VoiceRecorderFailure.Busy)
        val target = intake.freshLocation("$fileName.${VoiceRecordingLimits.FILE_EXTENSION}")
        val started = try {
            microphone.record(target, maximumSeconds, eventsFor(target))
        } catch (refusal: MicrophoneRefusedException) {
            // The refused location is discarded so no empty file is left, and state stays
            // untouched, so a later start can still proceed.
            intake.discard(target)
            throw VoiceRecorderException(VoiceRecorderFailure.of(refusal.refusal))
        }
        recording = started
        file = target
        limitSeconds = maximumSeconds
        // This is published before the watcher's first tick so observers see recording at once.
        mutableMeter.value = VoiceMeter(isRecording = true)
        watcher = scope.launch { watch(started) }
    }

    /** Stops capture and returns the take, discarding it when it is too short or did not stop cleanly. */
    @Throws(VoiceRecorderException::class)
    override fun finish(): VoiceTake {
        val target = file ?: throw VoiceRecorderException(VoiceRecorderFailure.Unknown)
        // Elapsed time must be read before halt clears recording, or seconds would be 0.0 and
        // every take would count as TooShort.
        val seconds = recording?.elapsedSeconds() ?: 0.0
        val stopped = halt()
        // For example, 0.5 s gives TooShort even after a clean stop, and 2.0 s with a failed stop
        // gives Unknown.
        val failure = VoiceRecorderFailure.afterStop(seconds, stopped)
        if (failure != null) {
            intake.discard(target)
            throw VoiceRecorderException(failure)
        }
        return VoiceTake(target)
    }

    /** Stops capture and discards the uncommitted local file. */
    override fun cancel() {
        // With no active file, cancel does nothing.
        val target = file ?: return
        halt()
        intake.discard(target)
    }

    private fun eventsFor(target: File) = object : MicrophoneEvents {
        override fun limit() {
            // The identity check drops limit events from a take that has since ended or been
            // replaced.
            scope.launch { if (file === target) onLimit() }
        }
        override fun broken(reason: String) {
            scope.launch { this@VoiceRecorder.broken(target, reason) }
        }
    }

    /**
     * Returns the microphone's stop result, or false when nothing was recording. The watcher is
     * cancelled first so it cannot publish a recording meter after the reset.
     */
    private fun halt(): Boolean {
        watcher?.cancel()
        watcher = null
        val current = recording ?: return false
        recording = null
        file = null
        mutableMeter.value = VoiceMeter()
        return current.stop()
    }

    private fun broken(target: File, reason: String) {
        // A failure reported by an old take must not stop the current one.
        if (file !== target) return
        halt()
        intake.discard(target)
        logger.warning("voice_recording_failed", mapOf("reason" to reason))
        onFailure(VoiceRecorderFailure.Unknown)
    }

    private suspend fun watch(current: MicrophoneRecording) {
        while (true) {
            val elapsed = current.elapsedSeconds()
            mutableMeter.value = VoiceMeter(
                isRecording = true,
                level = current.level(),
                elapsed = elapsed,
            )
            // With a 300 s limit, the first tick at or past 300.0 calls onLimit and ends the loop.
            // The meter keeps its last values until finish or cancel.
            if (elapsed >= limitSeconds) {
                onLimit()
                return
            }
            delay(METER_INTERVAL)
        }
    }

    private companion object {
        val METER_INTERVAL = 100.milliseconds
    }
}

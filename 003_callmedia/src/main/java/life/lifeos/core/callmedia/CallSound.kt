package life.lifeos.core.callmedia

import dev.onvoid.webrtc.media.MediaDevices
import dev.onvoid.webrtc.media.audio.AudioDevice
import dev.onvoid.webrtc.media.audio.AudioDeviceModule
import dev.onvoid.webrtc.media.audio.AudioLayer
import life.lifeos.core.calls.CallMediaFailure
import life.lifeos.core.observability.Logger

/**
 * The desktop call audio unit: one WebRTC audio module carrying BOTH ends of the call.
 *
 * With [AudioLayer.kDummyAudio] (headless) no devices are selected at all.
 */
public class CallSound private constructor(
    public val module: AudioDeviceModule,
    private val layer: AudioLayer,
    private val logger: Logger,
) {
    /** What the module is recording from / playing to right now. */
    private var microphone: AudioDevice? = null
    private var speaker: AudioDevice? = null

    /**
     * Point the module at [chosen] — the call's own first use, and every later change.
     *
     * A device that cannot be matched falls back to the system default.
     *
     * `report` is told about EACH device that had to change, and whether it is now live.
     */
    @Synchronized
    public fun use(chosen: ChosenDevices, report: (CallDeviceKind, Boolean) -> Unit) {
        if (layer == AudioLayer.kDummyAudio) return // a dummy layer has no device to select

        val microphones = MediaDevices.getAudioCaptureDevices().orEmpty()
        val wantedMicrophone = WebRtcDeviceCatalog.match(microphones, chosen.microphone)
            ?: MediaDevices.getDefaultAudioCaptureDevice()
        // Comparing with the current device means an unchanged choice causes no switch and no
        // report; a null default leaves this leg untouched.
        if (wantedMicrophone != null && wantedMicrophone != microphone) {
            // Switch directly first; if that fails, restart the recording leg on the device.
            // Neither touches the other direction.
            val live = switched(
                kind = CallDeviceKind.Microphone,
                set = { module.setRecordingDevice(wantedMicrophone) },
                restart = { restartRecording(wantedMicrophone) },
            )
            // The tracked device only advances on success, so a failed switch is tried again on
            // the next use call with the same choice.
            if (live) microphone = wantedMicrophone
            report(CallDeviceKind.Microphone, live)
        }

        // The speaker is handled on its own, even after a microphone failure.
        val speakers = MediaDevices.getAudioRenderDevices().orEmpty()
        val wantedSpeaker = WebRtcDeviceCatalog.match(speakers, chosen.speaker)
            ?: MediaDevices.getDefaultAudioRenderDevice()
        if (wantedSpeaker != null && wantedSpeaker != speaker) {
            val live = switched(
                kind = CallDeviceKind.Speaker,
                set = { module.setPlayoutDevice(wantedSpeaker) },
                restart = { restartPlayout(wantedSpeaker) },
            )
            if (live) speaker = wantedSpeaker
            report(CallDeviceKind.Speaker, live)
        }
    }

    public fun dispose() {
        module.dispose()
    }

    /**
     * Re-walk the module's recording leg: stop, set the device, re-initialize, start.
     *
     * The leg is restarted even when setting the device failed; that failure is rethrown
     * afterwards.
     */
    private fun restartRecording(device: AudioDevice) {
        // Stop comes first so the device change lands on a stopped leg; init and start run even
        // when the set failed, so the leg is running again before that failure is rethrown.
        module.stopRecording()
        val set = nativeOutcome { module.setRecordingDevice(device) }
        module.initRecording()
        module.startRecording()
        set.getOrThrow()
    }

    /** [restartRecording] for the render leg -- same walk. */
    private fun restartPlayout(device: AudioDevice) {
        module.stopPlayout()
        val set = nativeOutcome { module.setPlayoutDevice(device) }
        module.initPlayout()
        module.startPlayout()
        set.getOrThrow()
    }

    /**
     * Try [set]; only when it fails run [restart]. Returns whether the device is now live,
     * logging a failed restart.
     */
    private fun switched(kind: CallDeviceKind, set: () -> Unit, restart: () -> Unit): Boolean {
        // A failed set is not logged; only a failed restart is.
        if (nativeOutcome { set() }.isSuccess) return true

        val restarted = nativeOutcome { restart() }
        restarted.exceptionOrNull()?.let { threw ->
            logger.warning("call_sound_device_failed", mapOf("kind" to kind.name.lowercase(), "reason" to (threw.message ?: "")))
        }
        return restarted.isSuccess
    }

    public companion object {
        /**
         * Build the module for [layer] and aim it at [chosen].
         *
         * Throws [CallMediaFailure.Microphone] when the module cannot be created.
         */
        public fun open(
            chosen: ChosenDevices,
            layer: AudioLayer,
            logger: Logger,
            report: (CallDeviceKind, Boolean) -> Unit,
        ): CallSound {
            // Any creation failure except a VirtualMachineError becomes
            // CallMediaFailure.Microphone; the cause itself is only logged.
            val module = nativeOutcome { AudioDeviceModule(layer) }
                .onFailure { error -> logger.error("call_sound_unavailable", error) }
                .getOrElse { throw CallMediaFailure.Microphone("audio_module") }
            // The first use runs inside open, so report can be called before open returns.
            return CallSound(module, layer, logger).also { it.use(chosen, report) }
        }
    }
}

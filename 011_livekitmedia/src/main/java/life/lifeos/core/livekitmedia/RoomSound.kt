package life.lifeos.core.livekitmedia

import life.lifeos.core.callmedia.CallDevice
import life.lifeos.core.callmedia.CallDeviceKind
import life.lifeos.core.callmedia.ChosenDevices
import life.lifeos.core.callmedia.DesktopCallDevices
import life.lifeos.core.livekitffi.FfiAudioDevice
import life.lifeos.core.livekitffi.FfiFailure
import life.lifeos.core.livekitffi.FfiLocalTrack
import life.lifeos.core.livekitffi.FfiPlatformAudio
import life.lifeos.core.livekitffi.LiveKitFfi
import life.lifeos.core.observability.Logger

/**
 * The session's sound I/O — microphone publish and speaker playout through [FfiPlatformAudio].
 *
 * [use] re-targets the microphone and speaker to match the [DesktopCallDevices] choice by
 * matching the listed audio devices; a device that cannot be matched is not switched to.
 */
internal class RoomSound private constructor(
  private val audio: FfiPlatformAudio,
  private val devices: DesktopCallDevices,
  private val logger: Logger,
) : AutoCloseable {
  /**
   * Id of the microphone last switched to successfully; null until then, so the first match is
   * always switched to.
   */
  private var microphone: String? = null
  /**
   * Same for the speaker; a failed switch leaves the previous id, so the next use retries it.
   */
  private var speaker: String? = null

  /** Whether the microphone track is currently publishing; passed along with microphone switches. */
  @Volatile var recording: Boolean = false

  /** The local microphone source to publish. */
  fun microphoneTrack(): FfiLocalTrack = audio.microphone()

  /** Re-targets the devices to the chosen ones, matching [ChosenDevices] against the
   *  listed devices; unchanged devices are not switched again. */
  @Synchronized
  fun use(chosen: ChosenDevices) {
    // If listing fails, neither device is switched and devices is not told of any outcome.
    val listed = try {
      audio.devices()
    } catch (failure: FfiFailure) {
      logger.warning("livekit_audio_devices_failed", mapOf("reason" to failure.code))
      return
    }
    // Microphone and speaker are handled independently; a missing or failed microphone does not
    // stop the speaker switch.
    target(CallDeviceKind.Microphone, listed.microphones, chosen.microphone)
      ?.takeIf { it.id != microphone }
      ?.let { device ->
        if (switched(CallDeviceKind.Microphone) { audio.useMicrophone(device.id, recording) }) microphone = device.id
      }
    target(CallDeviceKind.Speaker, listed.speakers, chosen.speaker)
      ?.takeIf { it.id != speaker }
      ?.let { device ->
        if (switched(CallDeviceKind.Speaker) { audio.useSpeaker(device.id) }) speaker = device.id
      }
  }

  override fun close() = audio.close()

  /** Runs one device switch and reports whether it took effect to [devices]. */
  private fun switched(kind: CallDeviceKind, action: () -> Unit): Boolean {
    // Every attempt, success or failure, is reported to devices, so its applied state follows the
    // outcome.
    val live = try {
      action()
      true
    } catch (failure: FfiFailure) {
      logger.warning("livekit_audio_device_failed", mapOf("kind" to kind.name.lowercase(), "reason" to failure.code))
      false
    }
    devices.applied(kind, live)
    return live
  }

  /** The first listed device when nothing is chosen; otherwise the device with a non-empty id
   *  matching the chosen one by id, then by name. */
  private fun target(kind: CallDeviceKind, listed: List<FfiAudioDevice>, chosen: CallDevice?): FfiAudioDevice? {
    if (chosen == null)
      return listed.firstOrNull()
    // A device with an empty id is never matched by id or name, though with nothing chosen the
    // first listed device is taken as is.
    val selectable = listed.filter { it.id.isNotEmpty() }
    val found = selectable.firstOrNull { it.id == chosen.id } ?: selectable.firstOrNull { it.name == chosen.name }
    if (found == null) {
      logger.warning("livekit_audio_device_missing", mapOf("kind" to kind.name.lowercase()))
      devices.applied(kind, false)
    }
    return found
  }

  companion object {
    /** Opens the platform audio and applies the current device choice. */
    fun open(ffi: LiveKitFfi, devices: DesktopCallDevices, logger: Logger): RoomSound {
      val sound = RoomSound(FfiPlatformAudio.open(ffi), devices, logger)
      // Applies the current choice at once so the session starts on the chosen devices where they
      // can be matched.
      sound.use(devices.current())
      return sound
    }
  }
}

/*
 * Models the device actions a relay call can issue as values. Each pairs a kind label and a
 * CallNotice with a suspend action run against a LiveKitMediaRoomSession, so callers can hold an
 * operation, run it, and read its kind and notice without matching on the case.
 */
package life.lifeos.core.livekitmedia

import life.lifeos.core.calls.CallNotice

internal sealed interface RelayDeviceOperation {
    val kind: String
    val notice: CallNotice

    /**
     * Each case delegates to one session call, carrying no state beyond its enabled flag.
     */
    suspend fun run(room: LiveKitMediaRoomSession)

    data class Microphone(
        val enabled: Boolean,
    ) : RelayDeviceOperation {
        override val kind: String = "microphone"
        override val notice: CallNotice = CallNotice.MicrophoneLost

        override suspend fun run(room: LiveKitMediaRoomSession) = room.setMicrophone(enabled)
    }

    data class Camera(
        val enabled: Boolean,
    ) : RelayDeviceOperation {
        override val kind: String = "camera"
        override val notice: CallNotice = CallNotice.CameraFailed

        override suspend fun run(room: LiveKitMediaRoomSession) = room.setCamera(enabled)
    }

    /**
     * A data object because switching takes no argument, so every reference compares equal and
     * prints by name.
     */
    data object SwitchCamera : RelayDeviceOperation {
        override val kind: String = "switch_camera"
        override val notice: CallNotice = CallNotice.CameraSwitchFailed

        override suspend fun run(room: LiveKitMediaRoomSession) = room.switchCamera()
    }
}

/*
 * Lists the camera and microphone problems a call can report.
 */
package life.lifeos.core.calls

/**
 * A camera or microphone problem reported during a call.
 */
enum class CallNotice {
    CameraUnavailable,
    CameraLost,
    CameraFailed,
    CameraSwitchFailed,
    MicrophoneLost,
    MicrophoneInterrupted,
}

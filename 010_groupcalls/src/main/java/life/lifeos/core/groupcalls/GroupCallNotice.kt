package life.lifeos.core.groupcalls

// Problems reported during an established call, without tearing it down.
enum class GroupCallNotice(val raw: String) {
    /**
     * raw is each notice's snake_case string; unlike GroupCallFailure, these leave the call
     * running.
     */
    CameraUnavailable("camera_unavailable"),
    CameraFailed("camera_failed"),
    CameraLost("camera_lost"),
    CameraSwitchFailed("camera_switch_failed"),
    MicrophoneLost("microphone_lost"),
    MicrophoneInterrupted("microphone_interrupted"),
    MicrophoneSwitchFailed("microphone_switch_failed"),
    EndFailed("end_failed"),
    AlreadyInCall("already_in_call"),
}

/*
 * Translates group-call media-room outcomes, failures, notices and participant lists into the
 * relay call types, so group-room events can drive the one-to-one call model. Each mapping is a
 * stateless, exhaustive when.
 */
package life.lifeos.core.livekitmedia

import life.lifeos.core.calls.CallMediaFailure
import life.lifeos.core.calls.CallNotice
import life.lifeos.core.calls.RelayMediaEnd
import life.lifeos.core.calls.RelayPicture
import life.lifeos.core.calls.RelayVideo
import life.lifeos.core.groupcalls.GroupCallNotice
import life.lifeos.core.groupcalls.MediaRoomEnd
import life.lifeos.core.groupcalls.MediaRoomFailure
import life.lifeos.core.groupcalls.MediaRoomParticipant

internal object RelayMapping {
    fun end(end: MediaRoomEnd): RelayMediaEnd = when (end) {
        MediaRoomEnd.Replaced -> RelayMediaEnd.Replaced
        MediaRoomEnd.Removed -> RelayMediaEnd.Removed
        MediaRoomEnd.Closed -> RelayMediaEnd.Closed
        MediaRoomEnd.Network -> RelayMediaEnd.Network
    }

    /**
     * A denial maps to the reason-free MicrophoneUnavailable, while missing, busy and unavailable
     * become Microphone with a reason code.
     */
    fun failure(failure: MediaRoomFailure): CallMediaFailure = when (failure) {
        MediaRoomFailure.MicrophoneDenied -> CallMediaFailure.MicrophoneUnavailable
        MediaRoomFailure.MicrophoneMissing -> CallMediaFailure.Microphone("microphone_missing")
        MediaRoomFailure.MicrophoneBusy -> CallMediaFailure.Microphone("microphone_busy")
        MediaRoomFailure.MicrophoneUnavailable -> CallMediaFailure.Microphone("microphone_unavailable")
    }

    fun notice(notice: GroupCallNotice): CallNotice? = when (notice) {
        GroupCallNotice.CameraUnavailable -> CallNotice.CameraUnavailable
        GroupCallNotice.CameraFailed -> CallNotice.CameraFailed
        GroupCallNotice.CameraLost -> CallNotice.CameraLost
        GroupCallNotice.CameraSwitchFailed -> CallNotice.CameraSwitchFailed
        GroupCallNotice.MicrophoneLost -> CallNotice.MicrophoneLost
        GroupCallNotice.MicrophoneInterrupted -> CallNotice.MicrophoneInterrupted
        // These three notices have no call counterpart, so the caller gets null and can drop them.
        GroupCallNotice.MicrophoneSwitchFailed,
        GroupCallNotice.EndFailed,
        GroupCallNotice.AlreadyInCall -> null
    }

    /**
     * Only the first local and the first non-local participant are used, and any later remote
     * participants are ignored.
     */
    fun video(participants: List<MediaRoomParticipant>, mirrored: Boolean): RelayVideo = RelayVideo(
        local = participants.firstOrNull { it.isLocal }?.let(::camera),
        remote = participants.firstOrNull { !it.isLocal }?.let { screen(it) ?: camera(it) },
        mirrorsLocal = mirrored,
    )

    /**
     * Null unless the camera flag is on and a camera track exists, so a disabled camera yields no
     * picture even when a track is present.
     */
    private fun camera(participant: MediaRoomParticipant): RelayPicture? =
        RelayPicture(participant.id).takeIf { participant.cameraEnabled && participant.camera != null }

    private fun screen(participant: MediaRoomParticipant): RelayPicture? =
        RelayPicture(participant.id, screen = true).takeIf { participant.screen != null }
}

package life.lifeos.feature.callscreen.telegram

import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegramcalls.TelegramCallCameraNotice
import life.lifeos.core.telegramcalls.TelegramCallEnd
import life.lifeos.core.telegramcalls.TelegramCallPhase
import life.lifeos.feature.callscreen.CallStage
import life.lifeos.feature.callscreen.Feed
import life.lifeos.feature.callscreen.RemoteVideo

/**
 * Pure decisions behind the Telegram call video surface. No rendering, no platform types.
 */
internal object TelegramCallVideoPolicy {

    /**
     * Whether the video surface should show a live camera at all: the call is actually live
     * and at least one camera feed is on air.
     */
    fun showsVideo(phase: TelegramCallPhase, cameraOn: Boolean, remotePicture: Boolean): Boolean =
        TelegramCallScreenPolicy.isLive(phase) && (cameraOn || remotePicture)

    /**
     * Which feed fills the full bleed versus the pip, and whether they can swap places.
     * The remote feed leads whenever it exists; the own preview stands in while only the
     * local camera is on and the call is not yet connected.
     */
    fun stage(
        phase: TelegramCallPhase,
        pictures: TelegramCallPictures,
        swapped: Boolean,
    ): CallStage {
        // Swapping needs two feeds; with only one, swapped is ignored.
        val canSwap = pictures.remote && pictures.local
        // Once connected, a lone local camera no longer takes the full bleed: Remote stays full
        // with RemoteVideo.None.
        val ownPreview = pictures.local && !pictures.remote && phase !is TelegramCallPhase.Connected
        // Example: remote and local both on with swapped true gives Local full; remote alone gives
        // Remote full whatever swapped is.
        val full = if (ownPreview || (canSwap && swapped)) Feed.Local else Feed.Remote
        return CallStage(
            remoteVideo = if (pictures.remote) RemoteVideo.Camera else RemoteVideo.None,
            feed = full,
            canSwap = canSwap,
        )
    }

    /**
     * Whether the controls should give way to the fullscreen video: remote video is on
     * stage, the call is connected and no camera notice is showing.
     */
    fun hidesControls(
        phase: TelegramCallPhase,
        stage: CallStage,
        notice: TelegramCallCameraNotice?,
    ): Boolean =
        stage.remoteVideo != RemoteVideo.None &&
            phase is TelegramCallPhase.Connected &&
            notice == null

    /** Status line for a video call that is ringing or was missed, otherwise `null`. */
    fun videoStatus(phase: TelegramCallPhase) =
        if (phase == TelegramCallPhase.Incoming) {
            StringKeys.nativeTelegramCallIncomingVideo
        } else if ((phase as? TelegramCallPhase.Ended)?.end == TelegramCallEnd.MissedIncoming) {
            // Only a missed incoming end gets a video status; every other ended cause falls
            // through to null.
            StringKeys.nativeTelegramCallEndMissedIncomingVideo
        } else {
            null
        }

    /**
     * Exhaustive when: a new notice value will not compile until it is given a string key.
     */
    fun notice(notice: TelegramCallCameraNotice) =
        when (notice) {
            TelegramCallCameraNotice.Denied -> StringKeys.nativeTelegramCallNoticeCameraDenied
            TelegramCallCameraNotice.Failed -> StringKeys.conversationCallNoticeCameraFailed
            TelegramCallCameraNotice.SwitchFailed -> StringKeys.conversationCallNoticeCameraSwitchFailed
        }
}

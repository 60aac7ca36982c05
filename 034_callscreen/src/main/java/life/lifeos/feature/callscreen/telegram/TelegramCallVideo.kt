package life.lifeos.feature.callscreen.telegram

import life.lifeos.core.callmedia.CallVideoTracks
import life.lifeos.core.telegramcalls.TelegramCallCameraState

/**
 * Everything one live Telegram call needs for its video UI: the video track streams, the camera
 * controls, and whether the call rings with video.
 */
internal class TelegramCallVideo(
    val tracks: CallVideoTracks,
    val camera: TelegramCallCameraState,
    /** Whether the call rings with video. */
    val ringsWithVideo: Boolean,
)

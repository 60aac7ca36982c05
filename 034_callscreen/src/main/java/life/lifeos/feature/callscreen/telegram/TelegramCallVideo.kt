package life.lifeos.feature.callscreen.telegram

import life.lifeos.core.callmedia.CallVideoTracks
import life.lifeos.core.telegramcalls.TelegramCallCameraState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.telegramcalls.TelegramCallSession

/**
 * Everything one live Telegram call needs for its video UI: the video track streams, the camera
 * controls, and whether the call rings with video.
 */
class TelegramCallVideo(
    val tracks: CallVideoTracks,
    val camera: TelegramCallCameraState,
    /** Whether the call rings with video. */
    val ringsWithVideo: Boolean,
)

/**
 * Only the presence of each track matters here, not the track itself.
 */
@Composable
fun CallVideoTracks.pictures(): TelegramCallPictures = TelegramCallPictures(
    remote = remote.collectAsStateWithLifecycle().value != null,
    local = local.collectAsStateWithLifecycle().value != null,
)

/**
 * Resolves the live video state of a call, or `null` when it is audio-only or has no
 * video tracks.
 */
@Composable
fun rememberTelegramCallVideo(
    session: TelegramCallSession,
    tracks: CallVideoTracks?,
): TelegramCallVideo? {
    // Collected before the early return so the same composable calls run whether or not video is
    // supported.
    val camera by session.camera.state.collectAsStateWithLifecycle()
    val resolvedTracks = tracks.takeIf { session.supportsVideo } ?: return null
    return TelegramCallVideo(
        tracks = resolvedTracks,
        camera = camera,
        ringsWithVideo = session.video,
    )
}

package life.lifeos.core.telegramcallsmedia

import life.lifeos.core.callmedia.CallDevices
import life.lifeos.core.callmedia.CallVideoTracks
import life.lifeos.core.telegramcalls.TelegramCallMediaFactory

/**
 * What the harness needs to start a call: the media factory plus, where
 * available, the choosable capture and playback devices and the video hooks.
 */
class TelegramCallVoice(
    /** Builds the media engine for one call. */
    val media: TelegramCallMediaFactory,
    /** The capture/playback devices; null where there is nothing to choose. */
    val devices: CallDevices? = null,
    /** video: the camera-track and live-camera-state hooks, or null where
     *  video cannot work. */
    val video: CallVideoTracks? = null,
)

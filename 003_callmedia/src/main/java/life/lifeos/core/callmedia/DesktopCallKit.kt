package life.lifeos.core.callmedia

import dev.onvoid.webrtc.media.audio.AudioLayer

/**
 * Desktop call media handed to the engine: the devices, the call audio
 * and the audio layer.
 */
public class DesktopCallKit internal constructor(
    public val devices: DesktopCallDevices,
    public val audio: CallAudio,
    internal val layer: AudioLayer,
) {
    /**
     * Callers outside the module get the platform default audio layer; only internal code picks
     * another.
     */
    public constructor(devices: DesktopCallDevices, audio: CallAudio) : this(
        devices = devices,
        audio = audio,
        layer = AudioLayer.kPlatformDefaultAudio,
    )
}

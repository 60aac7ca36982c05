/*
 * Drives desktop call tones through one TonePlayback: ringtone and ringback each play a pattern,
 * stopAll stops it, and ringing always reports normal mode without vibration.
 */
package life.lifeos.core.callmedia

import life.lifeos.core.observability.Logger

public class DesktopCallToneOutputs internal constructor(
    private val playback: TonePlayback,
) : CallToneOutputs {
    public constructor(logger: Logger) : this(LineTonePlayback(logger))

    override fun ringerMode(): RingerMode = RingerMode.Normal

    override fun vibratesWhenRinging(): Boolean = false

    override fun startRingtone(): Boolean {
        playback.play(TonePattern.RINGTONE)
        return true
    }

    /**
     * Does nothing, in line with vibratesWhenRinging returning false.
     */
    override fun startVibration() {}

    override fun startRingback() {
        playback.play(TonePattern.RINGBACK)
    }

    override fun stopAll() {
        playback.stop()
    }
}

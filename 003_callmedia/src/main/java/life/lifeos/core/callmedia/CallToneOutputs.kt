package life.lifeos.core.callmedia

/**
 * The platform's voice in the ringing decision.
 *
 * [vibratesWhenRinging] and [ringerMode] are SEPARATE: [CallTones] composes the two.
 */
public interface CallToneOutputs {
    /** What the ringer is set to, read now. */
    public fun ringerMode(): RingerMode

    /**
     * Whether the device vibrates for incoming calls in general.
     *
     * The MODE is not this: in `Normal` the device can still vibrate, and only `Vibrate`
     * is unambiguous.
     */
    public fun vibratesWhenRinging(): Boolean

    /** Start the ringtone; returns whether one started. */
    public fun startRingtone(): Boolean

    /** Start the vibration. */
    public fun startVibration()

    /** Start the ringback tone. */
    public fun startRingback()

    /** Stop whichever of the three is running. */
    public fun stopAll()
}

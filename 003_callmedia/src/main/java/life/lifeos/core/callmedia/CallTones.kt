package life.lifeos.core.callmedia

import life.lifeos.core.observability.Logger

/**
 * A call's audio cues: one for an incoming call, one for our outgoing call ringing —
 * nothing else.
 *
 * Only one [CallTone] plays at a time.
 */
public class CallTones(
    private val outputs: CallToneOutputs,
    private val logger: Logger,
    public val ringtoneNeedsForeground: Boolean,
) {
    private var current: CallTone? = null

    /**
     * Play [tone], replacing whatever is playing. Asking for the tone ALREADY playing is a
     * no-op, so a UI that re-describes the same call on every emission costs nothing.
     */
    @Synchronized
    public fun play(tone: CallTone) {
        if (tone == current) return
        // Stopping first keeps the previous cue from overlapping the new one.
        outputs.stopAll()
        // current is set before ringing, so a silenced or failed ringtone still counts as playing
        // and a repeated play(Ringtone) does not retry it.
        current = tone
        when (tone) {
            CallTone.Ringtone -> ring()
            CallTone.Ringback -> outputs.startRingback()
        }
    }

    /** Stop whatever is playing. */
    @Synchronized
    public fun stop() {
        if (current == null) return
        current = null
        outputs.stopAll()
    }

    /**
     * Ring according to the ringer mode.
     *
     * Vibration and sound are decided separately: `Vibrate` mode vibrates, `Normal` mode
     * vibrates when the device vibrates for calls and also plays the ringtone; any other
     * mode does neither.
     */
    private fun ring() {
        val mode = outputs.ringerMode()
        val audible = mode == RingerMode.Normal
        // Normal with vibratesWhenRinging true vibrates and rings; Vibrate only vibrates; any
        // other mode does neither.
        val buzz = mode == RingerMode.Vibrate || (audible && outputs.vibratesWhenRinging())
        if (buzz) outputs.startVibration()
        if (!audible) {
            logger.info(
                "call_ringtone_silenced",
                mapOf("mode" to mode.name.lowercase(), "vibrate" to buzz.toString()),
            )
            return
        }
        // A missing ringtone is only logged; vibration already started keeps going.
        if (!outputs.startRingtone()) {
            logger.warning("call_ringtone_unavailable", mapOf("vibrate" to buzz.toString()))
        }
    }
}

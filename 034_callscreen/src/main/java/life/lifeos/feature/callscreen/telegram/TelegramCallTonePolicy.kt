/*
 * Maps a Telegram call's phase and screen visibility to a tone, and keeps a CallTones player in
 * step with both flows until collection ends.
 */
package life.lifeos.feature.callscreen.telegram

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

import life.lifeos.core.callmedia.CallTone
import life.lifeos.core.callmedia.CallTones
import life.lifeos.core.telegramcalls.TelegramCallPhase

object TelegramCallTonePolicy {

    fun toneOf(
        phase: TelegramCallPhase?,
        visible: Boolean,
        ringtoneNeedsForeground: Boolean,
    ): CallTone? = when (phase) {
        // Returns null for an incoming call only when the screen is hidden and the ringtone needs
        // foreground.
        TelegramCallPhase.Incoming -> if (!visible && ringtoneNeedsForeground) null else CallTone.Ringtone
        TelegramCallPhase.Calling, TelegramCallPhase.Ringing -> CallTone.Ringback
        else -> null
    }

    suspend fun follow(
        phases: Flow<TelegramCallPhase?>,
        visible: Flow<Boolean>,
        tones: CallTones,
    ) {
        try {
            // Repeated equal tones are dropped, so play is not called again for the same tone.
            combine(phases, visible) { phase, shown ->
                toneOf(phase, shown, tones.ringtoneNeedsForeground)
            }
                .distinctUntilChanged()
                .collect { tone ->
                    if (tone == null) tones.stop() else tones.play(tone)
                }
        } finally {
            // Runs on cancellation or error too, so no tone keeps playing afterwards.
            tones.stop()
        }
    }
}

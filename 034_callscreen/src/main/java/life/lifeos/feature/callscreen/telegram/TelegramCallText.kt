package life.lifeos.feature.callscreen.telegram

import java.time.Duration
import java.time.Instant

import life.lifeos.core.format.DurationFormat
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramRefusal
import life.lifeos.core.telegram.telegramText
import life.lifeos.core.telegramcalls.TelegramCallEnd
import life.lifeos.core.telegramcalls.TelegramCallPhase

/** The words a Telegram call shows for each stage. */
object TelegramCallText {
    /** The live line under the name: the running clock once connected, the word for the stage otherwise. */
    fun status(phase: TelegramCallPhase, localizer: Localizer, now: Instant): String = when (phase) {
        is TelegramCallPhase.Connected ->
            DurationFormat.clock(Duration.between(Instant.ofEpochMilli(phase.sinceMillis), now).seconds.toInt())
        is TelegramCallPhase.Ended -> end(phase.end, localizer)
        else -> localizer.text(stageKey(phase))
    }

    /** Just the stage word, with no clock. */
    fun stage(phase: TelegramCallPhase, localizer: Localizer): String = when (phase) {
        is TelegramCallPhase.Ended -> end(phase.end, localizer)
        else -> localizer.text(stageKey(phase))
    }

    /** A terminal reason; failures are worded by [failure]. */
    fun end(end: TelegramCallEnd, localizer: Localizer): String = when (end) {
        // This when has no else branch, so a new TelegramCallEnd case will not compile until it is
        // given wording here.
        TelegramCallEnd.Hangup -> localizer.text(StringKeys.nativeTelegramCallEndHangup)
        TelegramCallEnd.Declined -> localizer.text(StringKeys.nativeTelegramCallEndDeclined)
        TelegramCallEnd.Busy -> localizer.text(StringKeys.nativeTelegramCallEndBusy)
        TelegramCallEnd.Missed -> localizer.text(StringKeys.nativeTelegramCallEndMissed)
        TelegramCallEnd.MissedIncoming -> localizer.text(StringKeys.nativeTelegramCallEndMissedIncoming)
        TelegramCallEnd.HandledElsewhere -> localizer.text(StringKeys.nativeTelegramCallEndHandledElsewhere)
        TelegramCallEnd.Disconnected -> localizer.text(StringKeys.nativeTelegramCallEndDisconnected)
        is TelegramCallEnd.Failed -> failure(end.refusal, localizer)
    }

    /** A failed end, worded by its refusal code, falling back to the general Telegram refusal text. */
    fun failure(refusal: TelegramRefusal, localizer: Localizer): String = when (refusal.code) {
        "telegram_call_microphone_denied" -> localizer.text(StringKeys.nativeTelegramCallFailureMicrophoneDenied)
        "telegram_call_media_failed" -> localizer.text(StringKeys.nativeTelegramCallFailureMediaFailed)
        "telegram_call_no_answer" -> localizer.text(StringKeys.nativeTelegramCallFailureNoAnswer)
        "telegram_calls_unavailable" -> localizer.text(StringKeys.nativeTelegramCallFailureUnavailable)
        "telegram_call_failed" -> localizer.text(StringKeys.nativeTelegramCallFailureFailed)
        else -> telegramText(localizer, refusal)
    }

    /** True when the phone's own microphone permission is what stopped the call. */
    fun needsSettings(phase: TelegramCallPhase): Boolean =
        ((phase as? TelegramCallPhase.Ended)?.end as? TelegramCallEnd.Failed)?.refusal?.code ==
                "telegram_call_microphone_denied"

    /**
     * stage() sends Connected here, so a connected call's stage word is the secure label. Ended
     * never arrives, because both callers word it through end(). It is listed only to keep this
     * when exhaustive.
     */
    private fun stageKey(phase: TelegramCallPhase) = when (phase) {
        TelegramCallPhase.Preparing -> StringKeys.nativeTelegramCallStatusPreparing
        TelegramCallPhase.Calling -> StringKeys.nativeTelegramCallStatusCalling
        TelegramCallPhase.Ringing -> StringKeys.nativeTelegramCallStatusRinging
        // Incoming takes its key from outside the Status family that the other stages use.
        TelegramCallPhase.Incoming -> StringKeys.nativeTelegramCallIncoming
        TelegramCallPhase.Connecting -> StringKeys.nativeTelegramCallStatusConnecting
        is TelegramCallPhase.Connected, is TelegramCallPhase.Ended -> StringKeys.nativeTelegramCallStatusSecure
    }
}

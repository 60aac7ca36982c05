package life.lifeos.feature.callscreen.telegram

import life.lifeos.core.telegramcalls.TelegramCallEnd
import life.lifeos.core.telegramcalls.TelegramCallPhase
import life.lifeos.feature.callscreen.BackAction

/**
 * Where a Telegram call surfaces. Minimizing is allowed only mid-call, and an ended call is
 * dismissed, not minimized. Pure, so the rules can be checked without a Compose context.
 */
object TelegramCallScreenPolicy {
    /** True while a session is in a phase the user can keep alongside other work. */
    fun isLive(phase: TelegramCallPhase): Boolean = when (phase) {
        // Incoming is not live, so an unanswered call can never be minimized and always covers the
        // screen.
        TelegramCallPhase.Incoming, is TelegramCallPhase.Ended -> false
        else -> true
    }

    /**
     * True while the full-screen call surface is covering the app. A phase that is not live always
     * shows; a live call only shows while not minimized.
     */
    fun coversScreen(phase: TelegramCallPhase, minimized: Boolean): Boolean =
        !minimized || !isLive(phase)

    /** True while a live call is minimized, so the pill (not the full screen) is what shows. */
    fun showsPill(phase: TelegramCallPhase, minimized: Boolean): Boolean =
        minimized && isLive(phase)

    /** What a back press does, so a live call can hide instead of quit. */
    fun backAction(phase: TelegramCallPhase, minimized: Boolean): BackAction = when {
        // This check must come first: a minimized live call gets no back action rather than being
        // minimized again.
        !coversScreen(phase, minimized) -> BackAction.None
        phase is TelegramCallPhase.Ended -> BackAction.Dismiss
        // Only Incoming falls past this, so back does nothing while an incoming call awaits an
        // answer.
        isLive(phase) -> BackAction.Minimize
        else -> BackAction.None
    }

    /**
     * True when the screen should retire on its own: after our own hangup, a call handled
     * elsewhere, or a missed incoming call.
     */
    fun closesItself(end: TelegramCallEnd): Boolean = when (end) {
        // Declined, Busy, Missed, Disconnected and failed calls do not retire on their own.
        TelegramCallEnd.Hangup,
        TelegramCallEnd.HandledElsewhere,
        TelegramCallEnd.MissedIncoming -> true
        else -> false
    }
}

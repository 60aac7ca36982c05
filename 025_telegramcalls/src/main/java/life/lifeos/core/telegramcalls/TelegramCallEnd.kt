package life.lifeos.core.telegramcalls

import life.lifeos.core.telegram.TelegramRefusal

/**
 * Why a call stopped.
 *
 * `declined` means something different depending on who started the call, and an unrecognised
 * reason degrades to [Hangup].
 */
public sealed interface TelegramCallEnd {
    /** The call ended normally. */
    public data object Hangup : TelegramCallEnd

    /** The other side declined our outgoing call. */
    public data object Declined : TelegramCallEnd

    /** The callee was busy. */
    public data object Busy : TelegramCallEnd

    /** An outgoing call rang out. */
    public data object Missed : TelegramCallEnd

    /** An incoming call rang out without us answering. */
    public data object MissedIncoming : TelegramCallEnd

    /** The connection dropped. */
    public data object Disconnected : TelegramCallEnd

    /** Another session of this account handled the call. */
    public data object HandledElsewhere : TelegramCallEnd

    /** The call failed. [refusal] is what to tell the account. */
    public data class Failed(public val refusal: TelegramRefusal) : TelegramCallEnd
}

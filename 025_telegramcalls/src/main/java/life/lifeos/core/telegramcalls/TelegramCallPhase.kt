/*
 * Closed set of states a call moves through; only Connected carries its start time and only Ended
 * carries how the call finished.
 */
package life.lifeos.core.telegramcalls

sealed interface TelegramCallPhase {
    data object Preparing : TelegramCallPhase
    data object Calling : TelegramCallPhase
    data object Ringing : TelegramCallPhase
    data object Incoming : TelegramCallPhase
    data object Connecting : TelegramCallPhase
    data class Connected(val sinceMillis: Long) : TelegramCallPhase
    data class Ended(val end: TelegramCallEnd) : TelegramCallPhase
}

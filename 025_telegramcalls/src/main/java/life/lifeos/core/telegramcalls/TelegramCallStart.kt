/*
 * Results of starting a call: started, busy, or unavailable with a reason.
 */
package life.lifeos.core.telegramcalls

sealed interface TelegramCallStart {
  data object Started : TelegramCallStart

  data object Busy : TelegramCallStart

  data class Unavailable(val reason: String) : TelegramCallStart
}

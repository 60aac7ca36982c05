/*
 * Expires the session when its deadline is reached by calling expire.
 */
package life.lifeos.core.telegramcalls

internal suspend fun TelegramCallSession.expireAtDeadline() = expire()

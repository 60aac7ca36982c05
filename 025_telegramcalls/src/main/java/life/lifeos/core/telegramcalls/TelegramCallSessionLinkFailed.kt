/*
 * Handles a failed session by passing the given reason to lose.
 */
package life.lifeos.core.telegramcalls

internal suspend fun TelegramCallSession.failed(reason: String) = lose(reason)

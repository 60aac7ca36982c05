/*
 * Marks the session as connected by delegating to markConnected.
 */
package life.lifeos.core.telegramcalls

internal suspend fun TelegramCallSession.markConnectedStep() = markConnected()

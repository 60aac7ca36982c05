/*
 * Marks the session's camera as lost by calling lostNow on it.
 */
package life.lifeos.core.telegramcalls

internal suspend fun TelegramCallSession.markCameraLost() = camera.lostNow()

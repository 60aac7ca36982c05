/*
 * Runs a camera action through the session's command handling under the given command id.
 */
package life.lifeos.core.telegramcalls

internal suspend fun TelegramCallSession.cameraCommand(
    commandId: String,
    action: suspend () -> Unit,
) = command(commandId, action)

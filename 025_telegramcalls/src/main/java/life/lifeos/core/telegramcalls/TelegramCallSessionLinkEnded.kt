/*
 * Finishes the session with an end value built from the call's end reason and direction.
 */
package life.lifeos.core.telegramcalls

import life.lifeos.core.contracts.TelegramCall

internal suspend fun TelegramCallSession.ended(call: TelegramCall) =
        finish(call.endReason.toEnd(call.direction))

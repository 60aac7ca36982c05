/*
 * Suspending callbacks the link raises on media connect or failure, a heartbeat-reported end, and
 * camera loss.
 */
package life.lifeos.core.telegramcalls

import life.lifeos.core.contracts.TelegramCall

/** What the link reports upward. */
internal interface TelegramCallLinkEvents {
    suspend fun connected()
    suspend fun failed(reason: String)
    suspend fun ended(call: TelegramCall)
    suspend fun cameraLost()
}

/*
 * Suspends until the event flow ends, forwarding each event to telegramCalls.receive one at a
 * time.
 */
package life.lifeos.core.shell.session

import kotlinx.coroutines.flow.Flow

import life.lifeos.core.realtime.TelegramCallEvent

internal suspend fun AppSessionSteps.watchTelegramCalls(telegramCalls: Flow<TelegramCallEvent>) {
    telegramCalls.collect(TelegramCallCollector(this))
}

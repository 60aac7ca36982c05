/*
 * Forwards every realtime call event unchanged, in arrival order, to the session's telegramCalls
 * service via receive.
 */
package life.lifeos.core.shell.session

import kotlinx.coroutines.flow.FlowCollector

import life.lifeos.core.realtime.TelegramCallEvent

internal class TelegramCallCollector(
    private val sessionSteps: AppSessionSteps,
) : FlowCollector<TelegramCallEvent> {
    override suspend fun emit(value: TelegramCallEvent) {
        sessionSteps.services.telegramCalls.receive(value)
    }
}

/*
 * Runs recovery steps on session services for every status it receives, and the filtering flow
 * upstream limits that to Connected statuses.
 */
package life.lifeos.core.shell.session

import kotlinx.coroutines.flow.FlowCollector

import life.lifeos.core.calls.recoverCurrent
import life.lifeos.core.realtime.ConnectionStatus

internal class ConnectionStatusCollector(
    private val sessionSteps: AppSessionSteps,
) : FlowCollector<ConnectionStatus> {
    /**
     * The value is ignored; the calls run in order, so an exception skips the later ones.
     */
    override suspend fun emit(value: ConnectionStatus) {
        sessionSteps.services.artifacts.services.connectionRestored()
        sessionSteps.services.calls.recoverCurrent()
        sessionSteps.services.telegramCalls.catchUpOnConnect()
    }
}

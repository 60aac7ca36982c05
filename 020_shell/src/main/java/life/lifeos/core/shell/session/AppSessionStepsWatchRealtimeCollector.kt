/*
 * A FlowCollector that hands every CallSignal it receives to the session's calls through the
 * receive extension.
 */
package life.lifeos.core.shell.session

import kotlinx.coroutines.flow.FlowCollector

import life.lifeos.core.calls.receive
import life.lifeos.core.contracts.CallSignal

class AppSessionStepsWatchRealtimeCollector(private val steps: AppSessionSteps) : FlowCollector<CallSignal> {
    override suspend fun emit(value: CallSignal) = steps.services.calls.receive(value)
}

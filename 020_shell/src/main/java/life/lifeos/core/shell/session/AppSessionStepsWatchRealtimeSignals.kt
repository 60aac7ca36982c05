package life.lifeos.core.shell.session

import kotlinx.coroutines.flow.Flow

import life.lifeos.core.contracts.CallSignal

/** Collects [signals] and forwards each one to the session's calls. */
class AppSessionStepsWatchRealtimeSignals(private val signals: Flow<CallSignal>, private val steps: AppSessionSteps) {
    suspend operator fun invoke() {
        // Suspends until the flow completes or throws; each invoke starts a new collection.
        signals.collect(AppSessionStepsWatchRealtimeCollector(steps))
    }
}

/*
 * Suspending action that passes the given connection recovery to the app alerts' observeRecovery
 * call.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.sync.alerts.ConnectionRecovery

class ObserveConnectionRecovery(
    private val appServices: AppServices,
    private val recovery: ConnectionRecovery,
) {
    suspend operator fun invoke() {
        appServices.alerts.observeRecovery(recovery)
    }
}

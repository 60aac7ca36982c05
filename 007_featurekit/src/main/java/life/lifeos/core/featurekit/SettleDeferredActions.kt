/*
 * Suspending action that settles the deferred actions held in the app services.
 */
package life.lifeos.core.featurekit

class SettleDeferredActions(
    private val appServices: AppServices,
) {
    suspend operator fun invoke() {
        appServices.deferredActions.settle()
    }
}

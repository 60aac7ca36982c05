/*
 * Suspending action that calls returnToLifeos on the app services' source selection.
 */
package life.lifeos.core.featurekit

class ReturnToLifeos(
    private val appServices: AppServices,
) {
    suspend operator fun invoke() {
        appServices.sourceSelection.returnToLifeos()
    }
}

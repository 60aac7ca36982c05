/*
 * Suspending action that empties the screen models held in the app services.
 */
package life.lifeos.core.featurekit

class ClearScreenModels(
    private val appServices: AppServices,
) {
    suspend operator fun invoke() {
        appServices.screenModels.clear()
    }
}

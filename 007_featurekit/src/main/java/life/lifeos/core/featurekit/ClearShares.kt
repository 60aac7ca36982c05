/*
 * Suspending action that clears the shares held in the app services.
 */
package life.lifeos.core.featurekit

class ClearShares(
    private val appServices: AppServices,
) {
    suspend operator fun invoke() {
        appServices.shares.clear()
    }
}

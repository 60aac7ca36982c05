/*
 * Suspending action that calls forget on the app services' features.
 */
package life.lifeos.core.featurekit

class ForgetFeatures(
    private val appServices: AppServices,
) {
    suspend operator fun invoke() {
        appServices.features.forget()
    }
}

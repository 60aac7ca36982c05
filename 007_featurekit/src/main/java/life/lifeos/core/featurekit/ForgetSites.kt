/*
 * Suspending action that calls forget on the app services' sites.
 */
package life.lifeos.core.featurekit

class ForgetSites(
    private val appServices: AppServices,
) {
    suspend operator fun invoke() {
        appServices.sites.forget()
    }
}

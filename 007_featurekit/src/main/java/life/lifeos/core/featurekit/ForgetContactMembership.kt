/*
 * Suspending action that calls forget on the messenger's contact membership.
 */
package life.lifeos.core.featurekit

class ForgetContactMembership(
    private val appServices: AppServices,
) {
    suspend operator fun invoke() {
        appServices.messenger.contactMembership.forget()
    }
}

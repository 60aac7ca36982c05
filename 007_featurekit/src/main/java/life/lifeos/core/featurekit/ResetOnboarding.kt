/*
 * Resets onboarding, then reports the workspace as not ready.
 */
package life.lifeos.core.featurekit

class ResetOnboarding(
    private val appServices: AppServices,
) {
    suspend operator fun invoke() {
        appServices.onboarding.reset()
        appServices.workspaceReadiness.report(false)
    }
}

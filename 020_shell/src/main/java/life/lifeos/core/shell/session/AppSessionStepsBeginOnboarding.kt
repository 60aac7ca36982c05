/*
 * A suspend step that starts the onboarding service, reached like every other step through
 * AppSessionSteps.
 */
package life.lifeos.core.shell.session

class AppSessionStepsBeginOnboarding(private val steps: AppSessionSteps) {
    suspend operator fun invoke() {
        // Onboarding is given the identity service from the same services holder.
        steps.services.onboarding.start(steps.services.identity)
    }
}

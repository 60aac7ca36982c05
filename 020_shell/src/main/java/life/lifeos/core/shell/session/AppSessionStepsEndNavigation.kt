/*
 * A suspend step that sends the services holder's navigator back to its root.
 */
package life.lifeos.core.shell.session

class AppSessionStepsEndNavigation(private val steps: AppSessionSteps) {
    suspend operator fun invoke() {
        // With no navigator set, the call is skipped and the step does nothing.
        steps.services.navigator?.backToRoot()
    }
}

/*
 * A suspend step that hands ending the session to the services held by AppSessionSteps.
 */
package life.lifeos.core.shell.session

class AppSessionStepsEndSession(private val steps: AppSessionSteps) {
    suspend operator fun invoke() {
        // Delegates to endSession; failures propagate because nothing here catches them.
        steps.services.endSession()
    }
}

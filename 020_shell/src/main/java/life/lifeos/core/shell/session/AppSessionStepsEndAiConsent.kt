/*
 * A suspend step that resets the AI consent service reached through the shared AppSessionSteps
 * holder.
 */
package life.lifeos.core.shell.session

class AppSessionStepsEndAiConsent(private val steps: AppSessionSteps) {
    suspend operator fun invoke() {
        // A thrown exception propagates; this step neither swallows nor retries it.
        steps.services.aiConsent.reset()
    }
}

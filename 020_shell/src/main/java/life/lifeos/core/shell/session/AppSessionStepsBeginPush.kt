/*
 * A suspend step that tells the push component held by AppSessionSteps that sign-in happened.
 */
package life.lifeos.core.shell.session

/**
 * Runs one step; an exception from didSignIn propagates to the caller uncaught.
 */
class AppSessionStepsBeginPush(private val steps: AppSessionSteps) {
    suspend operator fun invoke() {
        steps.push.didSignIn()
    }
}

/*
 * A suspend step that refreshes the account service reached through the shared AppSessionSteps
 * holder.
 */
package life.lifeos.core.shell.session

class AppSessionStepsBeginAccountIdentity(private val steps: AppSessionSteps) {
    suspend operator fun invoke() {
        // Nothing catches or retries here, so a failing refresh reaches the caller.
        steps.services.account.refresh()
    }
}

/*
 * A suspend step that refreshes the account time-zone service held by the shared AppSessionSteps.
 */
package life.lifeos.core.shell.session

class AppSessionStepsBeginAccountTimezone(private val steps: AppSessionSteps) {
    suspend operator fun invoke() {
        // Exceptions are not caught here, so the caller sees a failed refresh.
        steps.services.accountTimeZone.refresh()
    }
}

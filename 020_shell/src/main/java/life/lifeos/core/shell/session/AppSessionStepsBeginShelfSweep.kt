/*
 * A suspend step that triggers the sync layer's shelf sweep through the shared AppSessionSteps
 * services.
 */
package life.lifeos.core.shell.session

class AppSessionStepsBeginShelfSweep(private val steps: AppSessionSteps) {
    suspend operator fun invoke() {
        // The due check is inside runIfDue; this step calls it unconditionally.
        steps.services.sync.shelfSweep.runIfDue()
    }
}

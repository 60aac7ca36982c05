/*
 * Suspending action that clears the stored task view focus in the app services.
 */
package life.lifeos.core.featurekit

class ClearTaskViewFocus(
    private val appServices: AppServices,
) {
    suspend operator fun invoke() {
        appServices.taskViewFocus.clear()
    }
}

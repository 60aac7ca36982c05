/*
 * Suspending action that clears the recorded voice launches in the app services.
 */
package life.lifeos.core.featurekit

class ClearVoiceLaunches(
    private val appServices: AppServices,
) {
    suspend operator fun invoke() {
        appServices.voiceLaunches.clear()
    }
}

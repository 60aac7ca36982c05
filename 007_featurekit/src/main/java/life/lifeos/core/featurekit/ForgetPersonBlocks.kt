/*
 * Suspending action that calls forget on the app services' person blocks.
 */
package life.lifeos.core.featurekit

class ForgetPersonBlocks(
    private val appServices: AppServices,
) {
    suspend operator fun invoke() {
        appServices.personBlocks.forget()
    }
}

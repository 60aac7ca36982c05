/*
 * Wraps the model's suspending load as a callable object, invoked like a function.
 */
package life.lifeos.feature.settings.hermes

internal class ManualLoadAction(private val model: HermesModel) {
    suspend operator fun invoke() {
        model.load()
    }
}

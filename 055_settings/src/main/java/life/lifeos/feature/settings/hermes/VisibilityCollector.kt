package life.lifeos.feature.settings.hermes

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/**
 * Clears the model's secrets once the Hermes section goes from visible to not visible.
 */
internal class VisibilityCollector(
    private val wasVisible: Ref.BooleanRef,
    private val model: HermesModel,
    private val onClear: () -> Unit,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Clears only on a true-to-false change, so repeated false emissions do not clear again.
        if (wasVisible.element && !value) {
            model.clearSecrets()
            onClear()
        }
        wasVisible.element = value
    }
}

/*
 * Mirrors each collected shown flag straight into Compose produced state, with no filtering or
 * change.
 */
package life.lifeos.desktop.window

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class ShownCollector(
    private val scope: ProduceStateScope<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        scope.value = value
    }
}

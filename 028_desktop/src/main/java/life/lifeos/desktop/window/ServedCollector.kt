/*
 * Turns the server's advertised feature set into produced Compose state that is true only while
 * voice mode is in it.
 */
package life.lifeos.desktop.window

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector
import life.lifeos.core.contracts.ServerFeature

internal class ServedCollector(
    private val scope: ProduceStateScope<Boolean>,
) : FlowCollector<Set<ServerFeature>> {
    override suspend fun emit(value: Set<ServerFeature>) {
        scope.value = ServerFeature.VoiceMode in value
    }
}

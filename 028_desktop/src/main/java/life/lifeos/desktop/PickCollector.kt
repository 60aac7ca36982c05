/*
 * Writes each SourcePick a flow emits through the composition's frame files.
 */
package life.lifeos.desktop

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

import life.lifeos.core.featurekit.sources.SourcePick

internal class PickCollector(
    private val composition: DesktopComposition,
) : FlowCollector<SourcePick> {

    override suspend fun emit(value: SourcePick) {
        // The write runs on the IO dispatcher, and emit suspends until it finishes, so the flow
        // waits for each write.
        withContext(Dispatchers.IO) { composition.frameFiles.writePick(value) }
    }
}

/*
 * Wraps an upstream frame flow so each collection runs upstream afresh and routes every frame
 * through the specified-frame filter.
 */
package life.lifeos.desktop.window

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SpecifiedFrameFlow(
    private val upstream: Flow<Frame>,
) : Flow<Frame> {
    override suspend fun collect(collector: FlowCollector<Frame>) {
        upstream.collect(SpecifiedFrameCollector(collector))
    }
}

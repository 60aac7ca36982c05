/*
 * Guards the downstream collector so it only receives frames that are not minimized and have a
 * specified position.
 */
package life.lifeos.desktop.window

import kotlinx.coroutines.flow.FlowCollector

internal class SpecifiedFrameCollector(
    private val downstream: FlowCollector<Frame>,
) : FlowCollector<Frame> {
    override suspend fun emit(value: Frame) {
        // Skip minimized frames and unspecified positions
        if (value.minimized || !value.position.isSpecified) return
        downstream.emit(value)
    }
}

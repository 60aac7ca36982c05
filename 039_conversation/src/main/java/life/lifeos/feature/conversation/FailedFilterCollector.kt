package life.lifeos.feature.conversation

import kotlinx.coroutines.flow.FlowCollector

/**
 * True values are dropped, not buffered; downstream sees only false.
 */
internal class FailedFilterCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Passes values on only while there is no error.
        if (!value) downstream.emit(value)
    }
}

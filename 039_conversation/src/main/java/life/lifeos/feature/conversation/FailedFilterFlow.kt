/*
 * Wraps a Boolean flow so that collectors see only its false values, through
 * FailedFilterCollector.
 */
package life.lifeos.feature.conversation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FailedFilterFlow(
    private val source: Flow<Boolean>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(FailedFilterCollector(collector))
    }
}

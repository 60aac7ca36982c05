/*
 * Exposes a flow of timeline states as a flow of their cursors, mapped through
 * TimelineCursorsMapCollector.
 */
package life.lifeos.feature.conversation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import life.lifeos.core.sync.TimelineCursors
import life.lifeos.core.sync.TimelineState

class TimelineCursorsMapFlow(
    private val source: Flow<TimelineState?>,
) : Flow<TimelineCursors?> {
    override suspend fun collect(collector: FlowCollector<TimelineCursors?>) {
        // Each call to collect collects the source again.
        source.collect(TimelineCursorsMapCollector(collector))
    }
}

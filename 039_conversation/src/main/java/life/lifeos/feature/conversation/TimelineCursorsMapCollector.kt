/*
 * Maps each timeline state to its cursors before passing it downstream.
 */
package life.lifeos.feature.conversation

import kotlinx.coroutines.flow.FlowCollector

import life.lifeos.core.sync.TimelineCursors
import life.lifeos.core.sync.TimelineState

internal class TimelineCursorsMapCollector(
    private val downstream: FlowCollector<TimelineCursors?>,
) : FlowCollector<TimelineState?> {
    /**
     * A null state is passed on as null cursors.
     */
    override suspend fun emit(value: TimelineState?) = downstream.emit(value?.cursors)
}

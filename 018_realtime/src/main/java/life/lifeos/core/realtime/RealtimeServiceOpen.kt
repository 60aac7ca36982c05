package life.lifeos.core.realtime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import life.lifeos.core.contracts.RealtimeConnection

/**
 * Routes one attempt's wire events to [RealtimeService.handle] under its [Link] for as long as
 * this call suspends, i.e. until the event flow completes.
 */
internal suspend fun RealtimeService.openEvents(
    current: Int,
    connection: RealtimeConnection,
    scope: CoroutineScope,
    events: Flow<TransportEvent>,
) {
    // Built once per attempt, so every event shares its attempt number, channel and scope.
    val link = RealtimeService.Link(current, connection.channel, scope)
    events.collect { handle(it, link) }
}

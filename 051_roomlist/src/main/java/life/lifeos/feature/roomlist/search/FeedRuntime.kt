package life.lifeos.feature.roomlist.search

import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.Sleeper

/** Shared collaborators every feed of a ``RoomSearch`` uses. */
class FeedRuntime(
    val scope: CoroutineScope,
    val sleeper: Sleeper,
    val logger: Logger,
)

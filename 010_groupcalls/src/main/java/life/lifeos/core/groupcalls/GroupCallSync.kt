package life.lifeos.core.groupcalls

import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub
import life.lifeos.core.sync.TaskSleeper

/** The dependencies behind a live group call; the sleeper defaults to a [TaskSleeper]. */
class GroupCallSync(
    val api: GroupCallsApi,
    val hub: SyncHub,
    val sleeper: Sleeper = TaskSleeper(),
)

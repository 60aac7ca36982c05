package life.lifeos.core.featurekit

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.TasksRoute

/**
 * Shell-scoped "open the Tasks tab focused on this view" request: [open] queues the view id
 * and switches to the Tasks route.
 *
 * A conflated [Channel] rather than a replayed flow: each request is handed to a collecting
 * destination once, and only the latest undelivered request is kept. [clear] removes
 * undelivered residue.
 */
public class TaskViewFocus(
    private val navigator: () -> Navigator?
) {
    /**
     * CONFLATED keeps at most one id; a newer open replaces an older undelivered one.
     */
    private val pending = Channel<String>(capacity = Channel.CONFLATED)
    public val requests: Flow<String> = pending.receiveAsFlow()

    public fun open(viewId: String) {
        // Conflated: trySend replaces any undelivered request and fails only once the channel
        // is closed, so the result is ignored.
        pending.trySend(viewId)
        // The id is queued before navigating, so it is waiting once Tasks collects; with no
        // navigator the id stays queued.
        navigator()?.show(TasksRoute, RoutePresentation.Primary)
    }

    /** Drops a pending request the destination has not yet consumed. */
    public fun clear() {
        // Result ignored: on an empty channel this does nothing.
        pending.tryReceive()
    }
}

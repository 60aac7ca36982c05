/*
 * Counts requests in Compose state, so composables reading count recompose after each request
 * call; outside code cannot set it.
 */
package life.lifeos.core.featurekit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

public class ChatListSearchRequests {
    /** Сколько раз был вызван [request]. */
    public var count: Int by mutableIntStateOf(0)
        private set

    public fun request() {
        count += 1
    }
}

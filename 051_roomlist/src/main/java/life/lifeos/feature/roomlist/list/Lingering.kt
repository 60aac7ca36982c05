package life.lifeos.feature.roomlist.list

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onEach

/**
 * Keep the upstream subscription for five seconds after the last collector
 * leaves.
 *
 * Each cooling-down transition (any command other than START) is reported
 * through [cooled].
 */
internal class Lingering(private val cooled: () -> Unit) : SharingStarted {
    /**
     * `cooled` runs when WhileSubscribed emits a stop command. That happens after the five-second
     * grace expires, not the moment the last collector leaves.
     */
    override fun command(subscriptionCount: StateFlow<Int>): Flow<SharingCommand> =
        SharingStarted.WhileSubscribed(stopTimeoutMillis = RegisterPages.LINGER_MILLIS).command(subscriptionCount).onEach { command ->
            if (command != SharingCommand.START) cooled()
        }
}

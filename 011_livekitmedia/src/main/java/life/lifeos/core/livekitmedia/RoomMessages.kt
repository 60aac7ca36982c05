/*
 * Relays delivered room messages to collectors of flow without suspending. The newest message is
 * replayed to new collectors, and once 17 messages are buffered the oldest one is dropped.
 */
package life.lifeos.core.livekitmedia

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class RoomMessages {
    private val received = MutableSharedFlow<RoomMessage>(
        replay = 1,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    val flow: Flow<RoomMessage> = received.asSharedFlow()

    fun deliver(message: RoomMessage) {
        received.tryEmit(message)
    }
}

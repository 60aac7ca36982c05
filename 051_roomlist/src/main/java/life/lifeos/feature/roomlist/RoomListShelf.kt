package life.lifeos.feature.roomlist

import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import life.lifeos.core.sync.FirstFrameSnapshots

// Reads and writes a named first-frame snapshot of room list state. Writes
// are launched on the app scope so they don't block the caller.
internal class RoomListShelf<V : Any>(
    private val context: RoomListContext,
    private val name: String,
    private val serializer: KSerializer<V>,
) {
    // Snapshot names used by the room list.
    companion object {
        const val FOLDERS = "room-list-folders"
        const val REPLIES = "room-list-replies"
        const val SAVED = "room-list-saved"
    }

    fun restored(): V? {
        // The cast is unchecked and depends on read decoding with the same serializer.
        @Suppress("UNCHECKED_CAST")
        return context.firstFrame.read(serializer, name) as V?
    }

    // Ticket from the snapshot store, passed back with a later write.
    fun ticket(): Long = context.firstFrame.ticket()

    fun keep(
        value: V,
        ticket: Long,
    ) {
        // keep returns before the write runs, and the ticket reaches the store together with the
        // value.
        context.appScope.launch {
            context.firstFrame.write(serializer, value, name, ticket)
        }
    }
}

package life.lifeos.core.sync

/** Restored outgoing messages and the rooms whose queued items could not be read back. */
class RestoredQueue(
    val items: List<OutgoingMessage>,
    val unreadableRooms: List<String?>,
)

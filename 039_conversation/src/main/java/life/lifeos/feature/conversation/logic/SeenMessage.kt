package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomMessage

/** The room message a row shows, the one that counts as seen with it; null for other rows. */
val TimelineItem.seenMessage: RoomMessage?
    get() = when (this) {
        is TimelineItem.Message -> placement.message
        is TimelineItem.Service -> message
        else -> null
    }

package life.lifeos.desktop.notify

import java.time.Instant
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.format.ServerDate
import life.lifeos.core.sync.viewerState

/** Builds notice candidates from current room entries. */
object RoomCandidates {
    fun of(
        rooms: List<RoomEntry>,
        now: Instant,
        wording: RoomWording,
    ): List<NoticeCandidate> = rooms.map { room ->
        val last = room.lastMessage
        NoticeCandidate(
            roomId = room.id,
            title = wording.title(room),
            messageId = last?.id,
            seen = last == null || last.isSelf || last.serviceEvent != null || room.unreadCount <= 0,
            activityAt = ServerDate.parse(room.lastActivityAt),
            readable = true,
            muted = room.viewerState.isMuted(now),
            unreadMentionCount = room.unreadMentionCount ?: 0L,
            previewText = { wording.body(room) },
        )
    }
}

/*
 * Maps each room entry one to one to a notice candidate, with title and body from the given
 * wording. The body is wrapped in a lambda, so it is only built when read.
 */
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
            id = room.id,
            title = wording.title(room),
            messageId = last?.id,
            silent = last == null || last.isSelf || last.serviceEvent != null || room.unreadCount <= 0,
            at = ServerDate.parse(room.lastActivityAt),
            readable = true,
            mentionsOnly = room.viewerState.isMuted(now),
            mentions = room.unreadMentionCount ?: 0L,
            preview = { wording.body(room) },
        )
    }
}

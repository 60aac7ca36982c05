// Local stand-in for the program's notification feed (the server can't be had here): the feed is
// read from the messenger's own state: each finished task of the stand-in agent in the viewer's
// rooms is a "task done" notification, newest first. Nothing here places calls or mentions anyone
// in a group, so those filters find nothing. What the viewer has read is kept per account.
package life.lifeos.stubs.server

import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.NotificationFilter
import life.lifeos.core.contracts.NotificationItem
import life.lifeos.core.contracts.NotificationKind
import life.lifeos.core.contracts.NotificationOpens
import life.lifeos.core.contracts.NotificationPage
import life.lifeos.core.contracts.NotificationReadInput
import mockwebserver3.MockResponse

class Notifications(private val messenger: Messenger) {
    private val read = HashMap<String, MutableSet<String>>()

    fun page(viewer: Account, filter: NotificationFilter, cursor: String?): NotificationPage {
        val all = feed(viewer).filter {
            when (filter) {
                NotificationFilter.All -> true
                NotificationFilter.Tasks -> it.kind == NotificationKind.TaskDone || it.kind == NotificationKind.ScenarioFailed
                NotificationFilter.Mentions -> it.kind == NotificationKind.Mention
                NotificationFilter.Calls -> it.kind == NotificationKind.MissedCall
                is NotificationFilter.Unknown -> throw Refusal(400, "bad_request")
            }
        }
        val start = cursor?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val page = all.drop(start).take(PAGE)
        return NotificationPage(page, (start + page.size).takeIf { it < all.size }?.toString())
    }

    /** Marks one notification read, or every one as old as [NotificationReadInput.throughId] and older. */
    fun markRead(viewer: Account, input: NotificationReadInput) {
        val feed = feed(viewer)
        val mine = read.getOrPut(viewer.id) { HashSet() }
        input.notificationId?.let { id -> mine += feed.firstOrNull { it.id == id }?.id ?: throw Refusal(404, "notification_not_found") }
        input.throughId?.let { id ->
            val index = feed.indexOfFirst { it.id == id }.takeIf { it >= 0 } ?: throw Refusal(404, "notification_not_found")
            mine += feed.drop(index).map { it.id }
        }
    }

    private fun feed(viewer: Account): List<NotificationItem> {
        val mine = read[viewer.id].orEmpty()
        return messenger.runs(viewer).asReversed().filter { it.status == ExecutionStatus.Completed }.map { run ->
            NotificationItem(
                id = run.id,
                kind = NotificationKind.TaskDone,
                occurredAt = run.startedAt.toString(),
                opens = NotificationOpens(messageId = run.messageId, roomId = run.room.roomId),
                read = run.id in mine,
                text = run.request,
                title = messenger.room(viewer, run.room.roomId, null).room.title,
            )
        }
    }

    private companion object {
        const val PAGE = 20
    }
}

internal fun StubServer.Call.notificationRoutes(notifications: Notifications): MockResponse? = with(server) {
    when {
        at("GET", "notifications") ->
            json(notifications.page(viewer(), NotificationFilter.of(query("filter") ?: NotificationFilter.All.raw), query("cursor")))
        at("POST", "notifications", "read") -> notifications.markRead(viewer(), body<NotificationReadInput>()).let { empty() }
        else -> null
    }
}

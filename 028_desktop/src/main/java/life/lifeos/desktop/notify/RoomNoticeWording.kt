/*
 * Supplies a RoomWording whose title and body depend on whether the room's summary names an
 * author. The localizer is fetched through the lambda on each call, so the current one is used.
 */
package life.lifeos.desktop.notify

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.featurekit.RoomPreviewText
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomRowSummary

/** Title and body wording for room notices. */
class RoomNoticeWording(private val localizer: () -> Localizer) {
    fun wording(): RoomWording = RoomWording(title = ::title, body = ::body)

    private fun title(room: RoomEntry): String {
        // Without a named author the plain room title is returned; with one, a localized title
        // combines author and group.
        val author = (RoomRowSummary.of(room).author as? RoomRowSummary.Author.Named)?.name
            ?: return room.title
        return localizer().text(
            StringKeys.nativePushConversationTitle,
            mapOf("author" to author, "group" to room.title),
        )
    }

    private fun body(room: RoomEntry): String {
        val previews = RoomPreviewText(localizer())
        val summary = RoomRowSummary.of(room)
        // A named author gives previews.body; otherwise previews.line.
        return if (summary.author is RoomRowSummary.Author.Named) previews.body(summary, room) else previews.line(room)
    }
}

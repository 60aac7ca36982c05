package life.lifeos.core.featurekit

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomRowSummary

/**
 * The chat-list row's localized preview text: the room-kind label, a call or voice-session
 * record, the flattened message text, or the file label — marked for the viewer's own send, or
 * prefixed with a named sender.
 *
 * The preview's lines are flattened by [PreviewTable].
 */
class RoomPreviewText(private val localizer: Localizer) {

    /**
     * The row's preview body from a precomputed [RoomRowSummary].
     */
    fun body(summary: RoomRowSummary, room: RoomEntry): String {
        val flattened = when (val body = summary.body) {
            // Uses the same label as the room's kind elsewhere, via RoomEntry.info.
            RoomRowSummary.Body.RoomKind -> localizer.roomKind(room.info)
            is RoomRowSummary.Body.Call -> localizer.callRecord(body.call, room.info.isPeopleGroup)
            is RoomRowSummary.Body.VoiceSession -> localizer.voiceSessionRecord(body.session)
            is RoomRowSummary.Body.Text -> PreviewTable.flatten(body.text)
            RoomRowSummary.Body.File -> localizer.text(StringKeys.messengerRowFile)
        }
        // Only the viewer's own send is marked here. A named sender stays bare because senderLine
        // adds the name.
        return when (summary.author) {
            RoomRowSummary.Author.Viewer -> localizer.text(StringKeys.messengerRowSelf, mapOf("text" to flattened))
            null, RoomRowSummary.Author.None, RoomRowSummary.Author.Agent, is RoomRowSummary.Author.Named -> flattened
        }
    }

    /**
     * The "Name: text" sender line, or null when the author is not a named sender.
     */
    fun senderLine(summary: RoomRowSummary, room: RoomEntry): String? {
        // Returns null when the author is the viewer or absent, so line falls back to body.
        val name = (summary.author as? RoomRowSummary.Author.Named)?.name ?: return null
        // For a Named author, body returns the unprefixed text, so the name appears only once.
        return localizer.text(StringKeys.nativeRoomListSenderPreview, mapOf("name" to name, "text" to body(summary, room)))
    }

    fun line(room: RoomEntry): String {
        // The summary is computed once and shared by both paths.
        val summary = RoomRowSummary.of(room)
        return senderLine(summary, room) ?: body(summary, room)
    }
}

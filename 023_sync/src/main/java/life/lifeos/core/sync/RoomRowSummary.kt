package life.lifeos.core.sync

import life.lifeos.core.contracts.RoomAvatarPresentationPeople
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomLastMessage
import life.lifeos.core.contracts.RoomMemberKind
import life.lifeos.core.contracts.RoomMessageCall
import life.lifeos.core.contracts.RoomMessageVoiceSession
import life.lifeos.core.contracts.needsReply

/**
 * Row-at-a-glance summary for an inbox room row.
 *
 * Derived from a [RoomEntry]'s last-message preview ([RoomLastMessage]) plus the
 * room kind and purpose. It decides:
 *  - **who** sent the last message ([Author]),
 *  - **what** that message was ([Body]),
 *  - whether the last message carries attachments ([attachment]),
 *  - whether the room is awaiting the viewer's reply ([RoomEntry.needsReply]),
 *  - and the viewer-authored **read state** ([readState]: `Read` once the peer has read
 *    the message, `Sent` otherwise — `null` for peer messages).
 */
data class RoomRowSummary(
    val author: Author,
    val body: Body,
    /** Whether the last message carries attachments. */
    val attachment: Boolean,
    /** Whether the room is awaiting the viewer's reply. */
    val awaitingReply: Boolean,
    /** Read state of THIS message when authored by the viewer; `null` for peer messages. */
    val readState: ReadState?,
) {
    /** Read state of a viewer-authored message. */
    enum class ReadState { Sent, Read }

    /** Who authored the last message, relative to the viewer. */
    sealed interface Author {
        data object None : Author
        data object Viewer : Author
        data class Named(val name: String) : Author
        /** An agent participant of the room. */
        data object Agent : Author
    }

    /** What the last message was. */
    sealed interface Body {
        data object RoomKind : Body
        data class Call(val call: RoomMessageCall) : Body
        data class VoiceSession(val session: RoomMessageVoiceSession) : Body
        data class Text(val text: String) : Body
        data object File : Body
    }

    companion object {
        fun of(room: RoomEntry): RoomRowSummary {
            // With no last message, the row falls back to the room kind, with no author,
            // attachment or read state.
            val last = room.lastMessage ?: return RoomRowSummary(
                author = Author.None,
                body = Body.RoomKind,
                attachment = false,
                awaitingReply = room.needsReply,
                readState = null,
            )
            // The read state is worked out once, before the call and voice-session branches. A
            // missing peerRead counts as unread, so it shows as Sent.
            val readState = if (last.isSelf) {
                if (last.peerRead == true) ReadState.Read else ReadState.Sent
            } else null
            // The order matters: a voice session beats a call, and a call beats text. A voice
            // session always drops the author and read state, even when the viewer sent it.
            last.voiceSession?.let { session ->
                return RoomRowSummary(
                    author = Author.None,
                    body = Body.VoiceSession(session),
                    attachment = false,
                    awaitingReply = room.needsReply,
                    readState = null,
                )
            }
            // Call rows keep the viewer's read state but never show an author or attachment flag.
            last.call?.let { call ->
                return RoomRowSummary(
                    author = Author.None,
                    body = Body.Call(call),
                    attachment = false,
                    awaitingReply = room.needsReply,
                    readState = readState,
                )
            }
            // Text wins over attachments, but the attachment flag below still reports them. Empty
            // text with no attachments gives Text("").
            val body: Body = when {
                last.text.isNotEmpty() -> Body.Text(last.text)
                last.hasAttachments -> Body.File
                else -> Body.Text("")
            }
            return RoomRowSummary(
                author = author(last, room),
                body = body,
                attachment = last.hasAttachments,
                awaitingReply = room.needsReply,
                readState = readState,
            )
        }

        private fun author(last: RoomLastMessage, room: RoomEntry): Author {
            if (last.isSelf) return Author.Viewer
            // Author names are only shown in group rooms.
            if (room.kind != RoomInfoKind.Group || room.purpose != RoomInfoPurpose.Group) {
                return Author.None
            }
            return if (isAgent(last.authorName, room)) Author.Agent else Author.Named(last.authorName)
        }

        private fun isAgent(name: String, room: RoomEntry): Boolean {
            // Agents are matched only by display name against the avatar roster. A human who
            // shares an agent's name shows as Agent. Without a people avatar, the author is never
            // an agent.
            val people = room.avatar as? RoomAvatarPresentationPeople ?: return false
            return people.people.any { it.kind == RoomMemberKind.Agent && it.displayName == name }
        }
    }
}

/*
 * Bundles what every message row of a feed reads, so a row gets one value instead of many
 * parameters. avatar picks an author's picture using the member list, and inert gives a copy with
 * the interactive parts switched off. The selection and the composer are passed along as they are.
 * focus is a callback that the row invokes with a message id.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.runtime.State
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageAuthor
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.contracts.StreamPeerRead
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.feature.conversation.composer.ComposerModel
import life.lifeos.feature.conversation.model.MessageActions
import life.lifeos.feature.conversation.model.ThreadMarkers

/**
 * What every message row of one feed reads: the room and its members, the peer's read point, the
 * highlighted row, the message actions, the thread markers (group rooms only), how to focus a
 * message, the selection, the composer and whether agent integrations are served.
 */
internal data class RowSurroundings(
    val roomId: String,
    val room: RoomInfo?,
    val members: List<RoomMember>,
    val peerRead: StreamPeerRead?,
    val highlightedId: String?,
    val actions: MessageActions,
    val markers: ThreadMarkers?,
    val focus: (messageId: String) -> Unit,
    val chosen: State<List<RoomMessage>>,
    val composer: ComposerModel?,
    val agentIntegrations: Boolean,
) {
    /** The author's avatar: its photo from the member list, else its initials or the agent mark. */
    fun avatar(author: RoomMessageAuthor): AvatarContent {
        // An author without an id can't be matched to a member, so the display name is used for
        // both initials arguments.
        val id = author.id ?: return AvatarContent.Initials(author.displayName, author.displayName)
        // Null when no member has the author's id; it is then passed on as null.
        val revision = members.firstOrNull { it.id == id }?.avatarRevision
        // Agents get the agent avatar, and System authors get the fixed app mark, which ignores
        // the revision; any other kind gets a person avatar.
        return when (author.kind) {
            RoomMessageAuthorKind.Agent -> PersonAvatar.agent(id, author.displayName, revision)
            RoomMessageAuthorKind.System -> AvatarContent.Lifeos
            else -> PersonAvatar.content(id, author.displayName, revision)
        }
    }

    /** The same rows drawn as a still copy: nothing highlighted, no thread chips, no jumps. */
    fun inert(): RowSurroundings = copy(highlightedId = null, markers = null, focus = {})
}

/*
 * Builds the one-line subtitle under a conversation title, and recomposes when the timeline, stop
 * request, viewer-hidden flag or agent profile changes. A connection-status message overrides
 * everything else. Otherwise the result falls through agent-run text, partner presence and a group
 * member summary, and ends with an agent line or the room kind.
 */
package life.lifeos.feature.conversation.header

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.PersonPresence
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.featurekit.isAgentRoom
import life.lifeos.core.featurekit.presence
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.featurekit.roomKind
import life.lifeos.core.featurekit.connection.connectionStatusKey
import life.lifeos.feature.conversation.logic.ExecutionText
import life.lifeos.feature.conversation.logic.PresenceBook
import life.lifeos.feature.conversation.logic.RoomSubtitle
import life.lifeos.feature.conversation.model.ConversationModel

@Composable
fun titleSubtitle(
    model: ConversationModel,
    room: RoomInfo,
    partner: RoomMember?,
    people: Map<String, PersonPresence>,
): String {
    val t = LocalLocalizer.current
    val fmt = rememberTimeFormat()
    val timeline by model.timeline.state.collectAsStateWithLifecycle()
    val stopRequested by model.stopper.requested.collectAsStateWithLifecycle()
    val viewerHidden by model.services.presence.viewerHidden.collectAsStateWithLifecycle()
    // Null when there is no timeline yet. Otherwise ExecutionText decides, and a null result lets
    // the agent-room branch fall through.
    val live = timeline?.let { ExecutionText.current(it, stopRequested, t) }
    val partnerPresence = partner?.let { people[it.id] }
    // This local copy makes the smart cast in the group branch work, because a delegated property
    // like timeline cannot be smart-cast.
    val tl = timeline
    val agentProfile by model.agent.state.collectAsStateWithLifecycle()
    // Branch order sets the priority. For example, an agent room with live text never shows
    // partner presence.
    return connectionStatusKey()?.let { t.text(it) } ?: when {
        room.isAgentRoom && live != null -> live
        partnerPresence != null ->
            fmt.presence(partnerPresence, fmt.now)
        room.purpose == RoomInfoPurpose.Group && tl != null ->
            RoomSubtitle.group(tl.members, PresenceBook(people, viewerHidden), t)
        else -> RoomSubtitle.agentLine(room, agentProfile.agent?.origin, t)
            ?: t.roomKind(room)
    }
}

package life.lifeos.feature.conversation.logic

import life.lifeos.core.artifacts.ArtifactSpan
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomMessageAuthor
import life.lifeos.core.contracts.RoomMessageAuthorKind

/**
 * Which span a message's attachment artifacts render at.
 *
 * Messages from the agent, in the room that is the agent chat, get [ArtifactSpan.Feed];
 * everything else gets [ArtifactSpan.Card].
 */
internal object AgentArtifactsSpan {

    /**
     * All three checks must hold: the user's own messages stay Card even when their author kind is
     * Agent.
     */
    fun of(room: RoomInfo?, author: RoomMessageAuthor): ArtifactSpan =
        if (!author.isSelf && author.kind == RoomMessageAuthorKind.Agent && AgentMark.inAgentChat(room)) {
            ArtifactSpan.Feed
        } else {
            ArtifactSpan.Card
        }
}

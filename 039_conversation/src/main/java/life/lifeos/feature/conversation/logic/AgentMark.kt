package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.featurekit.isAgentRoom

/**
 * Decides whether a room is an agent chat and which avatar an agent turn
 * shows.
 *
 * Agent chats are purpose [RoomInfoPurpose.Agent] / [RoomInfoPurpose.Main] /
 * [RoomInfoPurpose.Lifeos].
 */
object AgentMark {
    /** Agent rooms show their own avatar; every other room the Lifeos mark. */
    fun avatar(room: RoomInfo?): AvatarContent =
        if (room?.purpose == RoomInfoPurpose.Agent) {
            // Only Agent rooms use their own avatar. Main and Lifeos rooms count as agent chats
            // but still show the Lifeos mark.
            room.avatarContent
        } else {
            AvatarContent.Lifeos
        }

    private val AGENT_CHATS =
        setOf(
            RoomInfoPurpose.Agent,
            RoomInfoPurpose.Main,
            RoomInfoPurpose.Lifeos,
        )

    /** Whether the room's purpose is one of [AGENT_CHATS]. */
    fun inAgentChat(room: RoomInfo?): Boolean = room?.purpose in AGENT_CHATS

    /**
     * Inside an agent chat a turn takes the chat's avatar; elsewhere the
     * executing agent's own, unless the room is an agent room.
     */
    fun turnAvatar(
        execution: RoomExecution,
        room: RoomInfo?,
    ): AvatarContent {
        val agent = execution.agent
        // The executing agent's avatar appears only outside agent chats and agent rooms, and only
        // when the execution names an agent. It is keyed by id, or by name when id is null.
        return if (!inAgentChat(room) && agent != null && room?.isAgentRoom != true) {
            AvatarContent.Agent(agent.id ?: agent.name)
        } else {
            avatar(room)
        }
    }
}

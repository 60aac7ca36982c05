package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Everything the composer has to know about who is behind it, resolved ONCE,
 * so the composer reads properties instead of branching on its own.
 */
data class ComposerTargets(
    /** A human conversation. */
    val isGroup: Boolean,
    /** Whether this room's agent lifecycle will react to a send. */
    val willRunAgent: Boolean,
    /** Whether this room's purpose binds an agent that can receive a command. */
    val commandsBound: Boolean,
) {
    /**
     * Whether composing here may intake a `/command`. It may only when the
     * agent will run and the room is not a group.
     */
    val agentAtIntake: Boolean get() = willRunAgent && !isGroup

    companion object {
        /**
         * Example: a group with hasAgent true gets willRunAgent true but agentAtIntake false.
         */
        fun of(room: RoomInfo?): ComposerTargets {
            val group = room?.purpose == RoomInfoPurpose.Group
            // A group answers through its agent; any other room by canRunAgent.
            val willRunAgent = if (group) room?.hasAgent == true else room?.canRunAgent == true
            // A null room is never bound, and whether a purpose binds is decided only by
            // HermesCatalog.boundPurposes.
            val commandsBound = room != null && room.purpose in HermesCatalog.boundPurposes
            return ComposerTargets(
                isGroup = group,
                willRunAgent = willRunAgent,
                commandsBound = commandsBound,
            )
        }

        /**
         * Purpose decides first; canRunAgent is consulted only when there is no room or its
         * purpose matches no branch.
         */
        fun placeholder(room: RoomInfo?, localizer: Localizer): String = when (room?.purpose) {
            RoomInfoPurpose.Channel -> localizer.text(StringKeys.conversationComposerNewPost)
            RoomInfoPurpose.Group -> localizer.text(StringKeys.conversationComposerMessage)
            // A matched purpose implies a room, so its title is read directly.
            RoomInfoPurpose.Agent -> localizer.text(
                StringKeys.conversationComposerToAgent,
                mapOf("name" to room.title),
            )
            else -> localizer.text(
                if (room?.canRunAgent == true) {
                    StringKeys.conversationComposerToLifeos
                } else {
                    StringKeys.conversationComposerMessage
                },
            )
        }
    }
}

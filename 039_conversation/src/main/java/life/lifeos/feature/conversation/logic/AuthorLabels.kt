package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMessageAuthor
import life.lifeos.core.contracts.RoomMessageAuthorKind

/**
 * Когда над сообщениями показывать подпись автора.
 */
enum class AuthorLabels {
    /** Подписи скрыты. */
    None,

    /** Подписываются только сообщения Агента. */
    Agents,

    /** Подписываются все авторы. */
    Everyone,
    ;

    /** Надо ли подписывать сообщение [author] в этом режиме. */
    internal fun labels(author: RoomMessageAuthor): Boolean = when (this) {
        None -> false
        Agents -> author.kind == RoomMessageAuthorKind.Agent
        Everyone -> true
    }

    companion object {
        /**
         * Режим подписей для комнаты: групповые переписки — все авторы, личные с Агентом —
         * только Агент, остальные — без подписей.
         * До загрузки [room] подписей нет.
         */
        fun of(room: RoomInfo?): AuthorLabels = when {
            room == null -> None
            // Group is checked before hasAgent, so agents in a group room are captioned along with
            // everyone else.
            room.purpose == RoomInfoPurpose.Group -> Everyone
            // A direct room without an agent falls through to None.
            room.purpose == RoomInfoPurpose.Direct && room.hasAgent -> Agents
            else -> None
        }
    }
}

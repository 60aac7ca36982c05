/*
 * Maps the room kind of a card's source onto a local enum, dropping unknown kinds.
 */
package life.lifeos.feature.tasks.rules

import life.lifeos.core.contracts.ExecutionBoardRoomKind

/** 卡片来源房间的标识（按类型区分）。 */
enum class TaskRoomMark {
    Personal, Group, Quick, Agent;

    companion object {
        /**
         * Returns null for both an Unknown kind and a missing kind, so callers get no mark in
         * either case.
         */
        fun of(kind: ExecutionBoardRoomKind?): TaskRoomMark? = when (kind) {
            ExecutionBoardRoomKind.Personal -> Personal
            ExecutionBoardRoomKind.Group -> Group
            ExecutionBoardRoomKind.Quick -> Quick
            ExecutionBoardRoomKind.Agent -> Agent
            is ExecutionBoardRoomKind.Unknown -> null
            null -> null
        }
    }
}

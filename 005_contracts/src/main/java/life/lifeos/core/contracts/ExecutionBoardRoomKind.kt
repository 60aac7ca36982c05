/*
 * Represents a chat-source room kind as four fixed objects plus Unknown. Any wire string maps to a
 * value: of matches it against known, and otherwise wraps it. ExecutionBoardRoomKindSerializer is
 * handed raw as each value's wire form.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Execution Board 精简 wire kind：只展示四类用户聊天来源。
 */
@Serializable(with = ExecutionBoardRoomKindSerializer::class)
public sealed interface ExecutionBoardRoomKind {
    public val raw: String

    public data object Personal : ExecutionBoardRoomKind {
        override val raw: String = "personal"
    }

    public data object Group : ExecutionBoardRoomKind {
        override val raw: String = "group"
    }

    public data object Quick : ExecutionBoardRoomKind {
        override val raw: String = "quick"
    }

    public data object Agent : ExecutionBoardRoomKind {
        override val raw: String = "agent"
    }

    public data class Unknown(override val raw: String) : ExecutionBoardRoomKind

    public companion object {
        public val known: List<ExecutionBoardRoomKind> = listOf(Personal, Group, Quick, Agent)

        /**
         * Matching is an exact, case-sensitive scan of known. For example, "group" yields Group,
         * while "Group" yields Unknown("Group").
         */
        public fun of(raw: String): ExecutionBoardRoomKind =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}

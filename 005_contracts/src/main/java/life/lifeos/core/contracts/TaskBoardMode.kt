/*
 * Models the board mode as an open set: three known modes plus Unknown, which keeps any
 * unrecognized text; TaskBoardModeSerializer decodes through of and encodes through raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Current tasks-board presentation mode. Never exhaustively `when`-match the board mode.
 */
@Serializable(with = TaskBoardModeSerializer::class)
sealed interface TaskBoardMode {
    val raw: String

    data object Listing : TaskBoardMode {
        override val raw = "list"
    }

    data object Board : TaskBoardMode {
        override val raw = "board"
    }

    data object Table : TaskBoardMode {
        override val raw = "table"
    }

    data class Unknown(override val raw: String) : TaskBoardMode

    companion object {
        val known: List<TaskBoardMode> = listOf(Listing, Board, Table)

        /**
         * Matching is exact and case-sensitive, so "board" yields Board while "Board" yields
         * Unknown("Board").
         */
        fun of(raw: String): TaskBoardMode = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}

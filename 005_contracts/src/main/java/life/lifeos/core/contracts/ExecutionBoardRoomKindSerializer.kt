/*
 * Hands OpenEnumSerializer ExecutionBoardRoomKind.of as decode and each value's raw as rawOf.
 */
package life.lifeos.core.contracts

internal object ExecutionBoardRoomKindSerializer :
    OpenEnumSerializer<ExecutionBoardRoomKind>(
        serialName = "ExecutionBoardRoomKind",
        decode = ExecutionBoardRoomKind::of,
        rawOf = { it.raw },
    )

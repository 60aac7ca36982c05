package life.lifeos.core.contracts

/**
 * Decodes through of and encodes raw, so unknown kinds round-trip unchanged.
 */
internal object ExecutionBoardRoomKindSerializer :
    OpenEnumSerializer<ExecutionBoardRoomKind>(
        name = "ExecutionBoardRoomKind",
        decode = ExecutionBoardRoomKind::of,
        encode = { it.raw },
    )

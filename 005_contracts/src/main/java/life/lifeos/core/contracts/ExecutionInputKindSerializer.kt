/*
 * Encodes each kind by its raw value and decodes through of, keeping unlisted strings as Unknown.
 */
package life.lifeos.core.contracts

object ExecutionInputKindSerializer : OpenEnumSerializer<ExecutionInputKind>(
    serialName = "ExecutionInputKind",
    decode = ExecutionInputKind.Companion::of,
    rawOf = { it.raw },
)

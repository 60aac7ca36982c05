/*
 * Links ExecutionBoardSettled to OpenEnumSerializer with the name "ExecutionBoardSettled", its of
 * function and raw.
 */
package life.lifeos.core.contracts

object ExecutionBoardSettledSerializer : OpenEnumSerializer<ExecutionBoardSettled>(
    "ExecutionBoardSettled",
    ExecutionBoardSettled::of,
    ExecutionBoardSettled::raw,
)

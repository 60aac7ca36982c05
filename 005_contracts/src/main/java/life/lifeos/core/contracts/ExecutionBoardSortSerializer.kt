/*
 * Links ExecutionBoardSort to OpenEnumSerializer with the name "ExecutionBoardSort", its of
 * function and raw.
 */
package life.lifeos.core.contracts

object ExecutionBoardSortSerializer : OpenEnumSerializer<ExecutionBoardSort>(
    "ExecutionBoardSort",
    ExecutionBoardSort::of,
    ExecutionBoardSort::raw,
)

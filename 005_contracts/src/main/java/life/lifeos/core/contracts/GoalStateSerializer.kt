/*
 * Supplies OpenEnumSerializer with GoalState::of for decoding and GoalState::raw for encoding.
 */
package life.lifeos.core.contracts

object GoalStateSerializer : OpenEnumSerializer<GoalState>(
    serialName = "GoalState",
    decode = GoalState::of,
    rawOf = GoalState::raw,
)

package life.lifeos.feature.scenarios

import kotlinx.serialization.Serializable
import life.lifeos.feature.scenarios.rules.ScenarioBoard

/**
 * The board's @Serializable mirror: the built board as one value, a list
 * of saved scenarios, which [board] turns back into a [ScenarioBoard].
 */
@Serializable
internal data class SavedBoard(
    val scenarios: List<SavedScenario>,
) {
    /**
     * One entry per saved scenario, in saved order, so a round trip through [of] keeps the entry
     * order.
     */
    fun board(): ScenarioBoard = ScenarioBoard(scenarios.map { it.entry() })

    companion object {
        /** Null whenever the live board is not persistable whole (any
         *  refusal or a group failure): a partial board is never
         *  mirrored. */
        fun of(board: ScenarioBoard): SavedBoard? =
            if (board.refusals.isEmpty() && board.groupsFailure == null) {
                SavedBoard(board.entries.map(SavedScenario::of))
            } else {
                null
            }
    }
}

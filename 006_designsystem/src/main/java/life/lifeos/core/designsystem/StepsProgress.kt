/*
 * Summarizes a step list: Done steps are counted against the total, and the list is finished only
 * when nothing is still open.
 */
package life.lifeos.core.designsystem

/** Progress and completion derived from a list of steps. */
data class StepsProgress(val done: Int, val total: Int, val finished: Boolean) {
    companion object {
        fun of(steps: List<StepItem>): StepsProgress = StepsProgress(
            done = steps.count { it.state == StepState.Done },
            total = steps.size,
            finished = steps.none {
                // An empty list gives 0 of 0 and finished true.
                it.state == StepState.Active || it.state == StepState.Pending || it.state is StepState.Unknown
            },
        )
    }
}

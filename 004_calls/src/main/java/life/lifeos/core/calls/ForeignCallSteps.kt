package life.lifeos.core.calls

/**
 * Turns the observed stage feed into discrete [ForeignCallStep]s and hands them to the current
 * slot. An unchanged stage emits nothing, so re-entering Ringing does not re-yield; and the target
 * is read at transition time, so whichever slot became active meanwhile is the one that receives it.
 *
 * Released is emitted only when the stage leaves Ringing for None.
 */
class ForeignCallSteps(private val target: () -> CallSlot) {
    private var last: ForeignCallStage = ForeignCallStage.None

    @Synchronized
    fun moved(next: ForeignCallStage) {
        if (next == last) return
        // Leaving Live for None emits nothing: None→Ringing→Live→None yields Ringing, Taken only.
        val step = when (next) {
            ForeignCallStage.Ringing -> ForeignCallStep.Ringing
            ForeignCallStage.Live -> ForeignCallStep.Taken
            else -> if (last == ForeignCallStage.Ringing) ForeignCallStep.Released else null
        }
        // Set before the slot is called, so a reentrant moved() from foreignCall compares against
        // the new stage.
        last = next
        step?.let { target().foreignCall(it) }
    }
}

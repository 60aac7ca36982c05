package life.lifeos.core.groupcalls

// The state of a group call: joining, active, failed with a reason, or closed.
sealed interface GroupCallPhase {
    data object Joining : GroupCallPhase
    data object Active : GroupCallPhase
    /**
     * Failed and Closed each carry a reason; Joining and Active carry nothing.
     */
    data class Failed(val failure: GroupCallFailure) : GroupCallPhase
    data class Closed(val closing: GroupCallClosing) : GroupCallPhase
}

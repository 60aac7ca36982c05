package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.ExecutionStatus

/** The outcomes of a finished turn, each marked as a failure or not. */
enum class TurnOutcome(val failure: Boolean) {
    Failed(failure = true),
    Lost(failure = true),
    Stopped(failure = false),
    ;

    companion object {
        /**
         * Only failed, uncertain and cancelled statuses give an outcome; every other status, a
         * turn still in progress included, gives null.
         */
        fun of(status: ExecutionStatus): TurnOutcome? = when (status) {
            ExecutionStatus.Failed -> Failed
            ExecutionStatus.Uncertain -> Lost
            ExecutionStatus.Cancelled -> Stopped
            else -> null
        }
    }
}

package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.isBusy

/**
 * Pure selection and display for group-wide work stop.
 *
 * Stop controls are derived from the room's execution snapshot. This file never invents a
 * pending state; it only summarizes what the snapshot plus the caller's current request set say.
 */
object GroupStop {
    /** Active work ordered by start time, then id, carrying any requested pending state. */
    fun choices(
        executions: Collection<RoomExecution>,
        requested: Set<String>,
        fallbackName: String,
        localizer: Localizer,
    ): List<StopChoice> {
        // Only busy executions are listed. Ties in start time fall back to id, so the order stays
        // the same between snapshots, and runs for which make returns null get no entry.
        return executions
            .filter { it.status.isBusy }
            .sortedWith(compareBy(RoomExecution::startedAt, RoomExecution::id))
            .mapNotNull { execution ->
                ExecutionStopControl.make(
                    execution,
                    requested.contains(execution.id),
                    localizer,
                )?.let { control ->
                    StopChoice(
                        execution,
                        execution.agent?.name ?: fallbackName,
                        control,
                    )
                }
            }
    }

    /**
     * The control for the whole work set. A single active run reuses its own control; several
     * share one stop control with the generic stop label.
     */
    fun summary(choices: List<StopChoice>, localizer: Localizer): ExecutionStopControl? = when (choices.size) {
        // With no busy run there is nothing to stop, so no control is shown.
        0 -> null
        // One run keeps its own label and description. With several, the shared control is
        // disabled only when every run's control is, so a single stoppable run keeps it enabled.
        1 -> choices.single().control
        else -> ExecutionStopControl(
            label = localizer.text(StringKeys.chatExecutionStopStop),
            // Pending only once a stop is pending for every listed run.
            pending = choices.all { it.control.pending },
            disabled = choices.all { it.control.disabled },
            hint = null,
        )
    }
}

package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomExecution

/** A run that can be stopped, with its display name and its stop control. */
data class StopChoice(val execution: RoomExecution, val name: String, val control: ExecutionStopControl)

package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomMessage

/**
 * One chronological slot of the folded timeline: the message and, riding on the block
 * anchor only, the execution folded onto its turn block.
 */
data class TurnOrdered(val message: RoomMessage, val execution: RoomExecution? = null)

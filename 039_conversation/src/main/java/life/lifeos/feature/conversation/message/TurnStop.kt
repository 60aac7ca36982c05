/*
 * Couples an execution stop control with the callback invoked to stop.
 */
package life.lifeos.feature.conversation.message

import life.lifeos.feature.conversation.logic.ExecutionStopControl

internal class TurnStop(
    val control: ExecutionStopControl,
    val stop: () -> Unit,
)

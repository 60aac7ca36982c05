/*
 * Pairs a busy flag with a proceed callback taking no arguments.
 */
package life.lifeos.feature.conversation.message

class TurnContinue(
    val busy: Boolean,
    val proceed: () -> Unit,
)

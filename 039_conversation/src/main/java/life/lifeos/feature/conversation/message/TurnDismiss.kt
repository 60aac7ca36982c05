/*
 * Pairs a busy flag with a no-argument dismiss callback.
 */
package life.lifeos.feature.conversation.message

class TurnDismiss(
    val busy: Boolean,
    val dismiss: () -> Unit,
)

package life.lifeos.feature.conversation.logic

/**
 * A state row for a turn: its text and whether it reports a failure.
 */
data class TurnNotice(val text: String, val failed: Boolean)

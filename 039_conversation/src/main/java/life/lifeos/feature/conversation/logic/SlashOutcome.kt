/*
 * Slash handling ends as sent, completing with new draft text, or keeping the draft.
 */
package life.lifeos.feature.conversation.logic

sealed interface SlashOutcome {
    data object Sent : SlashOutcome
    data class Completing(val text: String) : SlashOutcome
    data object Kept : SlashOutcome
}

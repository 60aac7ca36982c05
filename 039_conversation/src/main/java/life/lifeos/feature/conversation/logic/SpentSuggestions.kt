package life.lifeos.feature.conversation.logic

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Records which suggestion buttons have already been pressed, so the card that carried them can stop
 * offering them. Spent cards are tracked by their originating message's id.
 */
class SpentSuggestions {

    private val mutable = MutableStateFlow<Set<String>>(emptySet())
    /**
     * This is a read-only view for observers. Ids are only ever added by pressed, never removed.
     */
    val spent: StateFlow<Set<String>> = mutable.asStateFlow()

    /**
     * Tap on a suggestion button. Only a single-use plan marks the message's card as spent.
     */
    fun pressed(messageId: String, plan: SuggestionPlan) {
        // update retries against concurrent writers, so simultaneous presses are all kept.
        // Pressing twice leaves the set unchanged.
        if (plan.singleUse) mutable.update { it + messageId }
    }

    /**
     * Whether [messageId]'s card should still render. Only a plan that can be spent stops being shown;
     * a reusable plan renders regardless.
     */
    fun shows(messageId: String, plan: SuggestionPlan): Boolean =
        !plan.singleUse || messageId !in mutable.value
}

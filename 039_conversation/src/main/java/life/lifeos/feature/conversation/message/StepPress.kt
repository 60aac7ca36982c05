package life.lifeos.feature.conversation.message

import life.lifeos.feature.conversation.logic.ShownSuggestion

/**
 * The two ways an option list is answered: choosing a suggestion, or opening the own-answer
 * composer.
 */
class StepPress internal constructor(
    val choose: (ShownSuggestion) -> Unit,
    val ownAnswer: () -> Unit,
)

package life.lifeos.feature.conversation.logic

/**
 * A planned set of suggestions: which to show, which to hide (with a
 * reason), the options for a step, and whether the choice is single-use.
 */
data class SuggestionPlan(
    val shown: List<ShownSuggestion>,
    /** id -> reason it is hidden */
    val hidden: Map<String, String>,
    /** Options for the step, if any. */
    val options: StepOptions? = null,
    /** Whether the suggestion may be used only once. */
    val singleUse: Boolean = false,
)

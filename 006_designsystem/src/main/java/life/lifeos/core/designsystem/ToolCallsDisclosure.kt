package life.lifeos.core.designsystem

/**
 * Which model-tool disclosures are expanded, keyed by turn. Held at module level so the state
 * outlives the composable that shows the disclosure.
 */
internal object ToolCallsDisclosure {
    /**
     * A plain set rather than Compose state, so changes alone never trigger recomposition.
     */
    private val opened = mutableSetOf<String>()

    fun opened(turn: String): Boolean = turn in opened

    fun remember(
        turn: String,
        open: Boolean,
    ) {
        if (open) opened += turn else opened -= turn
    }
}

/*
 * Chooses between an agent's own words and an action label for a running turn's status line, and
 * cleans up raw text by collapsing its whitespace.
 */
package life.lifeos.feature.conversation.logic

/**
 * The latest line an agent wrote while running; [acting] tells whether other tool calls followed
 * it.
 */
data class AgentSaid(val said: String, val acting: Boolean) {
    /** The status line: the agent's own words, or the [action] while it acts on them. */
    fun text(action: String): String = if (acting) action else said

    /** What trails the status line: the agent's words while the line shows the [action]. */
    fun tail(action: String): String? = said.takeIf { acting && it != action }

    companion object {
        /** [text] with every run of whitespace collapsed to one space, trimmed. */
        fun collapsed(text: String?): String = text.orEmpty().replace(WHITESPACE, " ").trim()

        /**
         * Compiled once; \\s+ matches any run of spaces, tabs or newlines, so "a \n\t b" collapses
         * to "a b".
         */
        private val WHITESPACE = Regex("\\s+")
    }
}

/*
 * Validates agent prompts and prompt names against fixed limits.
 */
package life.lifeos.core.sync

object AgentPromptRule {
    const val nameLimit = 120
    const val byteLimit = 128 * 1024

    enum class Problem { Empty, Nul, TooLarge }

    /**
     * Checks run in order and only the first problem found is returned; the size limit counts
     * UTF-8 bytes, not characters.
     */
    fun problem(prompt: String) = when {
        '\u0000' in prompt -> Problem.Nul
        prompt.isBlank() -> Problem.Empty
        prompt.encodeToByteArray().size > byteLimit -> Problem.TooLarge
        else -> null
    }

    fun nameIsValid(name: String): Boolean {
        val trimmed = name.trim()
        // Length is counted in code points after trimming, so a surrogate pair counts as one.
        return trimmed.isNotEmpty() && trimmed.codePointCount(0, trimmed.length) <= nameLimit
    }
}

package life.lifeos.core.designsystem

import androidx.compose.runtime.internal.StabilityInferred

/**
 * kebab-cases stable test ids. An uppercase letter following a lowercase letter or digit starts a new
 * word, other non-alphanumeric characters become separators, and separators collapse
 * (`scanFormula` → `scan-formula`).
 */
@StabilityInferred(parameters = 1)
internal object TestKey {
    fun kebab(raw: String): String = buildString {
        raw.forEachIndexed { index, c ->
            val previous = raw.getOrNull(index - 1)
            // Runs of capitals stay together: "HTTPServer" becomes "httpserver", and "scan2Go"
            // becomes "scan2-go".
            if (c.isUpperCase() && previous != null && (previous.isLowerCase() || previous.isDigit())) append('-')
            // Splitting and dropping empty pieces collapses repeated separators and trims them
            // from both ends, so "__a  b" becomes "a-b".
            append(if (c.isLetterOrDigit()) c.lowercaseChar() else '-')
        }
    }.split('-').filter(String::isNotEmpty).joinToString("-")
}

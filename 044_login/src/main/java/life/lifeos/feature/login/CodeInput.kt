/*
 * Bundles a code value, test id, change and completion callbacks, and an optional error defaulting
 * to null.
 */
package life.lifeos.feature.login

class CodeInput(
    val code: String,
    val testId: String,
    val onChange: (String) -> Unit,
    val complete: () -> Unit,
    val error: String? = null,
)

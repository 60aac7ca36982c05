/*
 * A labelled strip action carrying a test id and the callback it runs.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

@Immutable
data class StripAction(
    val label: String,
    /** Stable identity for tests. */
    val testId: String,
    val perform: () -> Unit,
)

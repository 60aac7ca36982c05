/*
 * Immutable note text keyed by a test id, held by model call lists.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

@Immutable
data class ModelCallNote(val testId: String, val text: String)

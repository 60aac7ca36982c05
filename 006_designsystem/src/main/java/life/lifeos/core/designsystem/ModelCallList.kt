/*
 * Immutable pairing of model call rows with their accompanying notes for Compose.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

@Immutable
data class ModelCallList(val lines: List<ModelCallLine>, val notes: List<ModelCallNote>)

/*
 * Immutable value for one model call row: id, identity, outcome and kind.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

@Immutable
data class ModelCallLine(val id: String, val identity: String, val outcome: String, val kind: ModelCallKind)

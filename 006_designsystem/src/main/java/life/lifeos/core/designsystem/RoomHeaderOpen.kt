/*
 * Holds a header action's label, test identifier and click callback as immutable data.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

@Immutable
data class RoomHeaderOpen(val label: String, val testId: String, val onClick: () -> Unit)

/*
 * Immutable state for one emoji choice in a reaction picker, including whether it is selected.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

@Immutable
data class ReactionPickerItem(val emoji: String, val selected: Boolean, val label: String)

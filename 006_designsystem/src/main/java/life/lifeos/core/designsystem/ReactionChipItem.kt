/*
 * Immutable display data for one reaction chip, so Compose can skip redrawing unchanged chips.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

@Immutable
data class ReactionChipItem(val emoji: String, val count: Int, val mine: Boolean, val label: String)

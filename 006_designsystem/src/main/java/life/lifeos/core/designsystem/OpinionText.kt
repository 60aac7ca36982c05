/*
 * Bundles an opinion's text: an optional answer, placeholder and truncation, plus required show
 * and hide labels.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

@Immutable
data class OpinionText(
    val answer: String?,
    val placeholder: String?,
    val truncation: String?,
    val show: String,
    val hide: String,
)

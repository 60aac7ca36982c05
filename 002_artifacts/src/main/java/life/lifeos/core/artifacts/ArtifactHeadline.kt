package life.lifeos.core.artifacts

import androidx.compose.runtime.Immutable

import life.lifeos.core.designsystem.icons.IconName

/**
 * An artifact card's agent head, fully resolved and ready to draw.
 *
 * [mark] is an icon for the card, or `null` when there is none. [caption] is the content-type
 * phrase shown under the [title].
 */
@Immutable
data class ArtifactHeadline(
    val mark: IconName?,
    val title: String,
    val caption: String,
)

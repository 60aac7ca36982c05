package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.CardShape
import life.lifeos.core.designsystem.surface

/**
 * One artifact card. The card is a raised surface holding the [head] and the optional
 * artifact [preview]; the optional [actions] sit in a row below that surface, outside it.
 *
 * On the [ArtifactCardStage.Feed] stage the card's width is capped by [ArtifactCardWidth];
 * on every other stage no cap is applied.
 *
 * @param modifier the card's outer modifier.
 * @param preview the artifact's own visual, rendered into the surface below [head]; null omits it.
 * @param actions the card-adjacent verbs, in a row outside the surface; null omits the row.
 * @param head the card's head content, provided with the surface's column scope.
 */
@Composable
fun ArtifactCard(
    modifier: Modifier = Modifier,
    preview: (@Composable () -> Unit)? = null,
    actions: (@Composable RowScope.() -> Unit)? = null,
    head: @Composable ColumnScope.() -> Unit,
) {
    val stage = LocalArtifactCardStage.current
    val widthModifier =
        if (stage == ArtifactCardStage.Feed) {
            Modifier.widthIn(max = ArtifactCardWidth.current)
        } else {
            Modifier
        }
    // The width cap comes before fillMaxWidth, so on Feed the card fills the available width only
    // up to ArtifactCardWidth; on other stages it fills the full width.
    Column(
        modifier = modifier.then(widthModifier).fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        // Actions stay outside this raised surface, so the surface's shape wraps only head and
        // preview.
        Column(modifier = Modifier.fillMaxWidth().surface(SurfaceTone.Raised, CardShape)) {
            head()
            preview?.invoke()
        }
        // spacedBy adds the step2 gap only between children that are present, so leaving out the
        // row also leaves out the gap below the surface.
        if (actions != null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
                verticalAlignment = Alignment.CenterVertically,
                content = actions,
            )
        }
    }
}

package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.unit.Dp
import life.lifeos.core.designsystem.LifeOSTheme
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.TypeScale

/**
 * The current tier's card width, computed fresh on each read.
 */
object ArtifactCardWidth {
    /**
     * The `when` has no else branch, so adding a TypeScale tier will not compile until it gets its
     * own width here.
     */
    fun of(scale: TypeScale): Dp =
        when (scale) {
            TypeScale.Base -> Metrics.artifactCardWidth
            TypeScale.Wide -> Metrics.artifactCardWidthWide
            TypeScale.ExtraWide -> Metrics.artifactCardWidthExtraWide
        }

    /**
     * In the feed, the assistant bubble's maximum width ([Metrics.bubbleMaxWidthAssistant]);
     * elsewhere the width for the theme's type scale.
     */
    val current: Dp
        /**
         * Read-only: it only reads composition locals, so it can be evaluated on every read
         * without adding anything to the composition.
         */
        @Composable
        @ReadOnlyComposable
        @JvmName("getCurrent")
        get() =
            if (LocalArtifactSpan.current == ArtifactSpan.Feed) Metrics.bubbleMaxWidthAssistant
            else of(LifeOSTheme.typeScale)
}

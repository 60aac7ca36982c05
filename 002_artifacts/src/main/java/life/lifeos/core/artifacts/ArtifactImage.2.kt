package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.ImageFailureScope
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The retry tile fills the parent's bounds and hands the given retry callback straight to its
 * button.
 */
private val imageRetryContent: @Composable ImageFailureScope.(retry: () -> Unit) -> Unit =
    { retry ->
        TileRetry(
            label = text(StringKeys.conversationArtifactsImageRetry),
            onRetry = retry,
            modifier = Modifier.matchParentSize(),
        )
    }

/**
 * The skeleton fills the image area and gives a readable loading description.
 */
private val imageLoadingContent: @Composable BoxScope.() -> Unit =
    {
        ArtifactSkeleton(
            modifier = Modifier.matchParentSize(),
            contentDescription = text(StringKeys.conversationArtifactsImageLoading),
        )
    }

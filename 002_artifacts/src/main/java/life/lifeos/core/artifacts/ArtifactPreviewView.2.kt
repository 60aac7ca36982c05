package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

// Placeholder shown while the preview is pending
private val previewPendingContent: @Composable () -> Unit =
    {
        ArtifactSkeleton(
            contentDescription = text(StringKeys.nativeArtifactsPreviewPending),
        )
    }

package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.inlineCardShape
import life.lifeos.core.designsystem.surface

// Per-tile placeholder
private val imageSetSkeletonTile: @Composable (index: Int, frame: Modifier) -> Unit =
    { _, frame ->
        Box(
            modifier = frame
                .surface(tone = SurfaceTone.Sunken, shape = inlineCardShape)
                .testTag("artifact-image-set-skeleton-tile"),
        )
    }

package life.lifeos.core.artifacts

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The context artifact cards are composing inside; defaults to [ArtifactCardStage.Feed].
 */
val LocalArtifactCardStage = staticCompositionLocalOf { ArtifactCardStage.Feed }

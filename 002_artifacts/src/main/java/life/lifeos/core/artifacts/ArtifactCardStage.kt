package life.lifeos.core.artifacts

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The surface an artifact card is shown on. [ArtifactCard] caps its width only on [Feed].
 */
enum class ArtifactCardStage {
    /** The feed. */
    Feed,

    /** The sheet panel. */
    Panel,

    /** The materials area. */
    Materials,
}

/**
 * The context artifact cards are composing inside; defaults to [ArtifactCardStage.Feed].
 */
val LocalArtifactCardStage = staticCompositionLocalOf { ArtifactCardStage.Feed }

package life.lifeos.feature.artifactviewer

import life.lifeos.core.artifacts.ArtifactAction
import life.lifeos.core.artifacts.ArtifactViewing

/**
 * Where an artifact action was triggered: the viewing it came from, the viewer
 * [area] it belongs to, and the handlers for its actions.
 */
class ViewerActionTarget(
    val origin: ArtifactViewing,
    val area: ViewerArea,
    val handlers: Map<ArtifactAction, () -> Unit> = emptyMap(),
)

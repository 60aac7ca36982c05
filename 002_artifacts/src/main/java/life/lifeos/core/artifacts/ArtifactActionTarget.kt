package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact

/**
 * An artifact's actions: where it is viewed, the artifacts it covers, and what each action does.
 */
class ArtifactActionTarget(
    val origin: ArtifactViewing,
    val members: List<RoomArtifact> = emptyList(),
    val handlers: Map<ArtifactAction, () -> Unit> = emptyMap(),
    /** Exports by action. */
    val exports: Map<ArtifactAction, ArtifactExport> = emptyMap(),
    /** Actions in progress. */
    val busy: Set<ArtifactAction> = emptySet(),
    /** Actions this artifact can't run. */
    val unfit: Set<ArtifactAction> = emptySet()
)

package life.lifeos.feature.artifactviewer

import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.contracts.RoomArtifact

/**
 * One room's documents: the [origin]'s artifact plus the room's [members], origin first.
 *
 * Members sharing the origin's id are dropped, so the origin appears exactly once, and it is
 * listed even when absent from [members].
 */
class SiteFiles(
    val origin: ArtifactViewing,
    members: List<RoomArtifact>,
) {
    /**
     * With origin a and members [b, a, a], files is [a's artifact, b]: every member matching
     * origin.id is dropped.
     */
    val files: List<RoomArtifact> = listOf(origin.artifact) + members.filter { it.id != origin.id }
}

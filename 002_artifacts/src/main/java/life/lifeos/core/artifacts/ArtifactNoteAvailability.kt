package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactSource

/** An artifact can illustrate a note, but only where its source, mime and declared size allow it. */
public object ArtifactNoteAvailability {
    public const val byteLimit: Long = 16L * 1024 * 1024

    /**
     * The mime must match exactly, with no parameters or case change. The size limit is inclusive,
     * so exactly 16 MiB passes.
     */
    public fun supports(artifact: RoomArtifact): Boolean = artifact.source in setOf(RoomArtifactSource.Agent, RoomArtifactSource.Generation) &&
        artifact.bytes <= byteLimit &&
        artifact.mime in setOf("text/plain", "image/png", "image/jpeg", "image/webp")
}

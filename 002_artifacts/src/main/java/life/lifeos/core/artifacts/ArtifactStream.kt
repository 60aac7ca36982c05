package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact

/** A [RoomArtifact] as a file-backed playable slot, scoped to its room. */
data class ArtifactStream(val artifact: RoomArtifact, val roomId: String) : PlayableStream {
  override val id: String get() = artifact.id
  override val bytes: Long get() = artifact.bytes
  override val uri: String get() = "lifeos-artifact://artifact/$roomId/${artifact.id}"
}

package life.lifeos.core.livekitmedia

import life.lifeos.core.groupcalls.MediaRoomParticipant

/**
 * Registration ownership: registers each participant's camera/screen handle under the
 * participant id into the [VideoTrackRegistry] and unregisters every registration made.
 * Tracks the last-applied set, so syncs unregister only what went away. A sync after
 * [clear] registers nothing and removes nothing.
 */
class TrackRegistration(private val registry: VideoTrackRegistry) {
  private var owned: Set<Pair<String, VideoSource>> = emptySet()
  private var closed: Boolean = false

  /** Brings the registry in line with [participants]. */
  @Synchronized
  fun sync(participants: List<MediaRoomParticipant>) {
    // After clear, sync returns early, so nothing is registered again after teardown.
    if (closed)
      return
    val wanted = handles(participants)
    (owned - wanted.keys).forEach { (id, source) -> registry.unregister(id, source) }
    wanted.forEach { (key, handle) -> registry.register(key.first, key.second, handle) }
    owned = wanted.keys
  }

  /** Unregisters every registration made; later syncs are no-ops. */
  @Synchronized
  fun clear() {
    closed = true
    owned.forEach { (id, source) -> registry.unregister(id, source) }
    owned = emptySet()
  }

  /**
   * Keyed by participant id and source; a repeated participant id keeps the last handle, and a
   * handle that is not a VideoTrackHandle is skipped.
   */
  private fun handles(participants: List<MediaRoomParticipant>): Map<Pair<String, VideoSource>, VideoTrackHandle> =
    participants.flatMap { participant ->
      listOfNotNull(
        (participant.camera?.handle as? VideoTrackHandle)?.let { (participant.id to VideoSource.Camera) to it },
        (participant.screen?.handle as? VideoTrackHandle)?.let { (participant.id to VideoSource.ScreenShare) to it },
      )
    }.toMap()
}

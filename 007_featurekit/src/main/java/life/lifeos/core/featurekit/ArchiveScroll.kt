package life.lifeos.core.featurekit

// Snapshot of the list's scroll state, compared by value so distinctUntilChanged drops repeats.
data class ArchiveScroll(
  val moving: Boolean,
  val index: Int,
  val offset: Int,
  val scrollable: Boolean
)

package life.lifeos.core.artifacts

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomArtifact

/**
 * What every media tile's shape can be known to be: the declared number when the contract carries it,
 * the measured one when the bytes answered, and a fallback guess otherwise.
 *
 * @param store the durable half, or null to keep ratios in memory only.
 * @param background the scope the loads and saves run in.
 */
class MediaAspects(
  private val store: MediaAspectStore? = null,
  private val background: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {

  /**
   * Measured ratios, keyed by the lowercase hash. A snapshot map because a tile that measures during
   * composition must see its own answer arrive.
   */
  private val known: SnapshotStateMap<String, Double> = mutableStateMapOf()

  /** LRU bookkeeping that is persistence ordering, never composition state. */
  private val recent = LinkedHashMap<String, Double>()

  /**
   * Conflated, so a burst of remembers leaves one pending signal and the writer saves only the
   * latest snapshot.
   */
  private val saves = Channel<Unit>(Channel.CONFLATED)

  init {
    if (store != null) {
      background.launch {
        // Restore runs before the save loop, so a signal sent meanwhile waits and the first write
        // already holds the stored ratios.
        restore(store.read())
        for (signal in saves) store.write(snapshot())
      }
    }
  }

  /** Always settled: the declared or measured number, else [FALLBACK]. */
  fun aspect(artifact: RoomArtifact): Double = measured(artifact) ?: FALLBACK

  /** The declared or measured ratio, or null when neither is known. */
  fun measured(artifact: RoomArtifact): Double? = declared(artifact) ?: known[artifact.key()]

  /**
   * Every item's ratio, read with snapshot observation discarded for the whole loop so the list
   * gathers no read edges and a tile's [remember] cannot invalidate the frame that asked.
   */
  fun frame(artifacts: List<RoomArtifact>): List<Double> =
    Snapshot.withoutReadObservation { artifacts.map { aspect(it) } }

  /**
   * Remembers what the bytes answered, unless the contract declares a ratio or the size is not
   * positive. A ratio already held within [TOLERANCE] is no news; only keys with a digest are saved.
   */
  fun remember(width: Int, height: Int, artifact: RoomArtifact) {
    if (declared(artifact) != null || width <= 0 || height <= 0) return
    val ratio = width.toDouble() / height
    val key = artifact.key()
    val previous = known[key]
    // For example, 1.333 held against 1.34 measured differs by 0.007, so nothing changes and
    // nothing is saved.
    if (previous != null && abs(previous - ratio) < TOLERANCE) return
    known[key] = ratio
    // A key without a digest keeps its ratio in memory but never reaches the store.
    if (ArtifactCacheKey.digest(key) == null) return
    synchronized(recent) {
      // Removing first moves the key to the tail, since putting an existing key keeps its old
      // place in insertion order.
      recent.remove(key)
      recent[key] = ratio
    }
    saves.trySend(Unit)
  }

  /** Drops every ratio, in memory and, with the next save, in the store. */
  fun forget() {
    known.clear()
    synchronized(recent) { recent.clear() }
    saves.trySend(Unit)
  }

  /**
   * Merges the stored ratios in behind the ones already measured in this process, which keep both
   * their newer place in the ordering and their value in the map.
   */
  private fun restore(stored: Map<String, Double>) {
    synchronized(recent) {
      val measured = LinkedHashMap(recent)
      recent.clear()
      recent.putAll(stored)
      // Reinserting the in-process ratios at the tail makes them the newest, so eviction drops
      // stored ones first.
      for ((key, ratio) in measured) {
        recent.remove(key)
        recent[key] = ratio
      }
    }
    // A ratio measured before the store answered wins over the stored one.
    for ((key, ratio) in stored) if (known[key] == null) known[key] = ratio
  }

  /** A copy of the recent ratios, after evicting the oldest beyond [CAPACITY]. */
  private fun snapshot(): Map<String, Double> = synchronized(recent) {
    val excess = recent.size - CAPACITY
    // The oldest come first in insertion order; with 2050 entries the first 2 go.
    if (excess > 0) recent.keys.take(excess).forEach(recent::remove)
    LinkedHashMap(recent)
  }

  /** The ratio the thumbnail or the media frame declares, if any. */
  private fun declared(artifact: RoomArtifact): Double? = ArtifactThumbnail.aspect(artifact) ?: frame(artifact)

  /** The contract's own frame as a ratio, when both sides are positive. */
  private fun frame(artifact: RoomArtifact): Double? = with(artifact.media ?: return null) {
    if (width > 0 && height > 0) width / height else null
  }

  /**
   * Lowercasing lets hashes that differ only in case share one entry.
   */
  private fun RoomArtifact.key(): String = sha256.lowercase().ifEmpty { "id:$id" }

  private companion object {
    /** The ratio assumed for a tile that knows nothing: 4:3. */
    const val FALLBACK: Double = 4.0 / 3.0

    /** What counts as the same ratio. */
    const val TOLERANCE: Double = 0.01

    /** Most ratios kept for the store. */
    const val CAPACITY: Int = 2048
  }
}

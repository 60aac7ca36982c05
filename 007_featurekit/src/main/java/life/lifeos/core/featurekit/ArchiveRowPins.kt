package life.lifeos.core.featurekit

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.sync.KeyValueStore

/**
 * Which archive rows are currently pinned, keyed by the row's place.
 *
 * Persisted through [KeyValueStore] as one separator-joined string, so the pins survive the panel
 * closing.
 */
class ArchiveRowPins(private val store: KeyValueStore) {

  /**
   * Read from the store once; later changes written to the store by others are not picked up.
   */
  private val mutable = MutableStateFlow<Set<String>>(read())

  val pinned: StateFlow<Set<String>> = mutable.asStateFlow()

  fun isPinned(place: String): Boolean = place in mutable.value

  fun pin(place: String, pinned: Boolean) {
    // Pinning twice or unpinning an absent place leaves the set unchanged but still writes.
    val next = if (pinned) mutable.value + place else mutable.value - place
    mutable.value = next
    // Written as one string because this store is string-typed. Sorted so the same set always
    // writes the same string; an empty set clears the key.
    val joined = next.sorted().joinToString(SEPARATOR)
    store.setString(KEY, joined.ifEmpty { null })
  }

  /**
   * Empty pieces are dropped, so "a\n\nb" reads back as {a, b}.
   */
  private fun read(): Set<String> =
    store
      .string(KEY)
      ?.split(SEPARATOR)
      ?.filter { it.isNotEmpty() }
      ?.toSet() ?: emptySet()

  private companion object {
    const val KEY = "archiveRowPinned"

    // Places are stored one per line.
    const val SEPARATOR = "\n"
  }
}

package life.lifeos.core.featurekit

import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.AccountKey

/**
 * Remembers which messages the user switched to answer as text, so the answer
 * reopens the way the user left it.
 *
 * Bounded by {@link LIMIT}: only the newest marks are kept.
 */
class AnswerFaces(private val storage: AccountDefaults) {

  /** Does this message answer as text? Otherwise it answers as blocks. */
  fun shownAsText(messageId: String): Boolean = messageId in current().shown

  /** The user chose a face. Only messages shown as text are stored. */
  fun show(messageId: String, asText: Boolean) {
    // Removing the id first means marking it again moves it to the newest end instead of storing
    // it twice.
    val recent = current().order - messageId
    // The oldest marks fall off first: with 500 stored, marking one more keeps only the newest
    // 500.
    val next = if (asText) (recent + messageId).takeLast(LIMIT) else recent
    // An empty list is stored as null rather than as an empty value.
    storage.set(next.ifEmpty { null }, KEY)
  }

  /** The single cached read behind both accessors (see {@link Read}). */
  private fun current(): Read {
    val raw = storage.string(KEY)
    val cached = read
    // The cached set is reused only while the stored raw value matches the one it was built from.
    if (cached != null && cached.raw == raw) return cached
    val order = storage.strings(KEY).orEmpty()
    val next = Read(raw, order)
    read = next
    return next
  }

  /**
   * One read of the preference: the stored order and the set used to search it,
   * tied to the raw value they were made from, so a changed value is read anew.
   */
  private class Read(val raw: String?, val order: List<String>) {
    val shown: Set<String> = order.toHashSet()
  }

  @Volatile
  private var read: Read? = null

  companion object {
    const val LIMIT = 500

    private val KEY = AccountKey.session("answer-face.v1")
  }
}

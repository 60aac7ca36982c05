package life.lifeos.core.artifacts

/**
 * Random access over an [ArtifactRangeReader].
 *
 * Reads are served from fixed [CHUNK_BYTES] windows, each fetched with one range read; the
 * [KEPT_CHUNKS] most recently used windows are kept, so a burst of small nearby reads costs one
 * fetch.
 *
 * A read at a position outside the source returns [END]. [clear] drops the kept windows.
 */
class ArtifactRandomAccess(
  private val reader: ArtifactRangeReader,
) {
  /**
   * With access order (true), reads move a window to the newest end. removeEldestEntry then drops
   * the least recently used window once more than KEPT_CHUNKS are held.
   */
  private val chunks = object : LinkedHashMap<Long, ByteArray>(KEPT_CHUNKS, LOAD_FACTOR, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Long, ByteArray>?): Boolean =
      size > KEPT_CHUNKS
  }

  val size: Long
    get() = reader.total

  @Synchronized
  fun readAt(position: Long, buffer: ByteArray, offset: Int, length: Int): Int {
    if (position < 0 || position >= reader.total) return END
    if (length <= 0) return 0
    val index = position / CHUNK_BYTES
    val chunk = chunk(index)
    val within = (position - index * CHUNK_BYTES).toInt()
    if (within >= chunk.size) return END
    // A read never crosses a window edge. At position 300 KiB, within is 44 KiB and at most 212
    // KiB are copied.
    val count = minOf(length, chunk.size - within)
    chunk.copyInto(buffer, destinationOffset = offset, startIndex = within, endIndex = within + count)
    return count
  }

  @Synchronized
  fun clear() = chunks.clear()

  private fun chunk(index: Long): ByteArray =
    chunks.getOrPut(index) {
      val start = index * CHUNK_BYTES
      // The last window stops at total. With 600 KiB, window 2 starts at 512 KiB and asks for 88
      // KiB.
      reader.read(ByteRange(start, minOf(CHUNK_BYTES, reader.total - start)))
    }

  companion object {
    private const val CHUNK_BYTES: Long = 256 * 1024L

    /** Eight windows is 2 MiB. */
    private const val KEPT_CHUNKS = 8

    private const val LOAD_FACTOR = 0.75f

    /** Returned by [readAt] when there is nothing to read at the position. */
    const val END = -1
  }
}
